<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 单点登录保护的页面（web.xml 中 SSOFilter 映射到 /pages/platform/sso/*）：认证服务器的用户
     （会话 com.fenrito.platform.sso.user）和本地登录用户（会话 helper）及其菜单。 --%>
<!DOCTYPE html>
<html>
<head><title>单点登录</title></head>
<body>
<p>认证服务器用户：<span id="ssoUser"><c:out value="${sessionScope['com.fenrito.platform.sso.user']}"/></span></p>
<p>本地用户：<span id="localUser"><c:out value="${sessionScope.helper.id}"/></span> <c:out value="${sessionScope.helper.name}"/></p>
<ul id="menus">
<c:forEach var="menu" items="${sessionScope.helper.userPermissions.menuList}">
	<li><c:out value="${menu.menuId}"/> <c:out value="${menu.menuName}"/></li>
</c:forEach>
</ul>
</body>
</html>
