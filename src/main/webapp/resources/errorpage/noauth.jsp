<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>没有访问权限</title></head>
<body><h2>没有访问权限</h2><p><a href="${pageContext.request.contextPath}/platform/login/logincontroller/tologin">登录</a></p></body></html>
