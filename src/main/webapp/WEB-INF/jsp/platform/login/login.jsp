<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>登录</h1>
<c:if test="${not empty msg}"><p id="msg"><c:out value="${msg}"/></p></c:if>
<form method="post" action="${pageContext.request.contextPath}/platform/login/logincontroller/login">
  <p><label>账号 <input type="text" name="XTZH" value="<c:out value='${XTZH}'/>"></label></p>
  <p><label>密码 <input type="password" name="YHMM"></label></p>
  <p><label>验证码 <input type="text" name="validateCode"></label></p>
  <input type="hidden" name="YHPD" value="">
  <p><button type="submit">登录</button></p>
</form>
</body>
</html>
