<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 密码错误次数超过限制时的提示（AuthenticationAction 的 userLocked 转向） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>账号已锁定</title>
</head>
<body>
<h2>账号已锁定</h2>
<p id="message">密码错误次数过多，请在 <span id="overPlusTime">${requestScope.overPlusTime}</span> 分钟后再登录。</p>
<p><a href="${pageContext.request.contextPath}/pages/platform/login/login.jsp">返回登录</a></p>
</body>
</html>
