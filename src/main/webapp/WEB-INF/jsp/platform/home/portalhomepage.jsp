<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门户首页</title></head>
<body>
<h1>门户首页</h1>
<p>门户：<span id="portalId"><c:out value="${portalId}"/></span></p>
<p>当前用户：<c:out value="${sessionScope.SESSION_USER.yhmc}"/>
  <a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
</body>
</html>
