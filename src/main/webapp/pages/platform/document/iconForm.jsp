<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- 文档图标（T_XTGL_WDZX_WDTB）：后缀名（如 .txt）对应的大图标和小图标路径。表单提交到 FormAction（platform/document/form.do），
     保存后 DocumentIconProcessor 重新加载图标缓存。 --%>
<form:config table="T_XTGL_WDZX_WDTB" processer="com.fenrito.platform.document.processor.DocumentIconProcessor">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>文档图标</title>
</head>
<body>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/document/form.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/document/iconForm.jsp">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XH" value="${requestScope.FORM_RESULT.data.XH}">
	后缀名 <input name="WDHZM" value="${requestScope.FORM_RESULT.data.WDHZM}"><br>
	大图标路径 <input name="DTBLJ" value="${requestScope.FORM_RESULT.data.DTBLJ}"><br>
	小图标路径 <input name="XTBLJ" value="${requestScope.FORM_RESULT.data.XTBLJ}"><br>
	备注 <input name="BZ" value="${requestScope.FORM_RESULT.data.BZ}"><br>
	<button>保存</button>
</form:form>
</body>
</html>
