<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 用户已在别处登录时的提示（AuthenticationAction 的 repeat 转向），可强制登录 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>重复登录</title>
</head>
<body>
<h2>用户 ${requestScope.userid} 已在 ${requestScope.loginIp} 登录</h2>
<form method="post" action="${pageContext.request.contextPath}/login.do">
	<input type="hidden" name="method" value="authenticate">
	<input type="hidden" name="forcelogin" value="true">
	<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${requestScope.tokenValue}">
	<input type="hidden" name="userid" value="${requestScope.userid}">
	<input type="hidden" name="password" value="${requestScope.password}">
	<input type="hidden" name="valicode" value="${requestScope.validateCode}">
	<button>强制登录</button>
</form>
<p><a href="${pageContext.request.contextPath}/pages/platform/login/login.jsp">返回登录</a></p>
</body>
</html>
