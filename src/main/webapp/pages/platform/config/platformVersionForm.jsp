<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- 平台版本登记（T_ADMIN_XTGL_PTBB）：表单提交到 FormAction，PlatformVersionProcessor 还原更新功能、更新SQL中转义的字符，
     已有同一版本号（主版本、次版本、修订版本）时不保存。 --%>
<form:config table="T_ADMIN_XTGL_PTBB" processer="com.fenrito.platform.config.platformversion.PlatformVersionProcessor">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>平台版本登记</title>
</head>
<body>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/demo/wryForm.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/config/platformVersionForm.jsp">
	<input type="hidden" name="method" value="save">
	序号 <input name="XH" value="${requestScope.FORM_RESULT.data.XH}" readonly>（新增时为空，自动生成）<br>
	主版本号 <input name="ZBBH" value="${requestScope.FORM_RESULT.data.ZBBH}"><br>
	次版本号 <input name="CBBH" value="${requestScope.FORM_RESULT.data.CBBH}"><br>
	修订版本号 <input name="XDBBH" value="${requestScope.FORM_RESULT.data.XDBBH}"><br>
	更新功能 <textarea name="GXGN">${requestScope.FORM_RESULT.data.GXGN}</textarea><br>
	更新SQL <textarea name="GXSQL">${requestScope.FORM_RESULT.data.GXSQL}</textarea><br>
	是否发布 <input name="SFFB" value="${requestScope.FORM_RESULT.data.SFFB}">（1 已发布，0 未发布）<br>
	备注 <input name="BZ" value="${requestScope.FORM_RESULT.data.BZ}"><br>
	<button>保存</button>
</form:form>
</body>
</html>
