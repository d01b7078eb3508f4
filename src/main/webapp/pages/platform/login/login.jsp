<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 登录页（AuthenticationAction 的 fail、page 转向）：提交 userid、password 和防重复提交令牌到 login.do --%>
<% com.fenrito.platform.util.struts.TokenProcessor.getInstance().saveToken(request); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
</head>
<body>
<h2>登录</h2>
<c:if test="${param.result == 'fail'}"><p id="message">用户名或密码错误，登录失败</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/login.do">
	<input type="hidden" name="method" value="authenticate">
	<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${requestScope['org.apache.struts.action.TOKEN']}">
	用户 <input name="userid" value="${requestScope.userid}"><br>
	密码 <input type="password" name="password"><br>
	<button>登录</button>
</form>
</body>
</html>
