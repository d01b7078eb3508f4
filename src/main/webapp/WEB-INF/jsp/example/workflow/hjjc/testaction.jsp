<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程动作测试</title>
</head>
<body>
<h2>流程动作测试</h2>
<p>动作序号（xh）：<c:out value="${param.xh}"/></p>
</body>
</html>
