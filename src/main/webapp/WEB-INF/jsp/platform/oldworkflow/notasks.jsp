<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>没有待办</title>
</head>
<body>
<h2>没有需要处理的任务</h2>
<p><a href="<c:url value='/platform/workflowpagecontroller/underwaymain'/>">待办事项</a></p>
</body>
</html>
