<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/sql" prefix="sql" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
</head>
<body>
<form id="opForm" name="opForm" method="post">
	#QUERYTAG#
	#DATABASETABLEINFO#
</form>
<table>
	#DATATABLEHEADER#
	#DATATABLE#
</table>
</body>
</html>
