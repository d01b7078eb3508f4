<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="nbean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
#NBEAN_CONFIG#
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
</head>
<body>
<p>${requestScope.PAGE_MESSAGE}</p>
<nbean:form action="/platform/demo/wryForm.do" method="post">
	<nbean:pagePath/>
	<input type="hidden" name="method" value="save">
	<table>#TABLE_BODY#
	</table>#FORM_HIDDEN#
	<button>保存</button>
</nbean:form>
</body>
</html>
