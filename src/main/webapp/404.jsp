<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 请求的服务或页面不存在时转到本页（如 Word 报表服务中未定义的路由） --%>
<% response.setStatus(404); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>404</title>
</head>
<body>
<h2>页面不存在</h2>
<p>请求的服务或页面不存在。</p>
</body>
</html>
