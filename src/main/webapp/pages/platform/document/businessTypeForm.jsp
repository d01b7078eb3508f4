<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- 文档业务类型（T_XTGL_WDZX_YWLX）：表单提交到 FormAction（platform/document/form.do），保存后 BusinessTypeProcessor
     重新加载业务类型缓存（上传时按业务类型找存放的文件夹、关联业务记录）。FLXBH 为父类型编号，WJJXH 为存放的文件夹。 --%>
<form:config table="T_XTGL_WDZX_YWLX" processer="com.fenrito.platform.document.processor.BusinessTypeProcessor">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>文档业务类型</title>
</head>
<body>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/document/form.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/document/businessTypeForm.jsp">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XH" value="${requestScope.FORM_RESULT.data.XH}">
	类型编号 <input name="LXBH" value="${requestScope.FORM_RESULT.data.LXBH}"><br>
	类型名称 <input name="LXMC" value="${requestScope.FORM_RESULT.data.LXMC}"><br>
	父类型编号 <input name="FLXBH" value="${requestScope.FORM_RESULT.data.FLXBH}"><br>
	文件夹 <input name="WJJXH" value="${requestScope.FORM_RESULT.data.WJJXH}"><br>
	排序号 <input name="PXH" value="${requestScope.FORM_RESULT.data.PXH}"><br>
	备注 <input name="BZ" value="${requestScope.FORM_RESULT.data.BZ}"><br>
	<button>保存</button>
</form:form>
</body>
</html>
