<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 登录成功后的首页（AuthenticationAction 的 pass 转向）：当前用户及其菜单 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>首页</title>
</head>
<body>
<h2>欢迎，<span id="userName">${sessionScope.helper.name}</span>（<span id="userId">${sessionScope.helper.id}</span>）</h2>
<p>登录IP：${sessionScope.helper.ip}</p>
<p>访问量：<%= com.fenrito.platform.util.helper.PVHelper.getInstance().visit() %></p>
<h3>菜单</h3>
<ul id="menus">
<c:forEach items="${sessionScope.helper.userPermissions.menuList}" var="menu">
	<li>${menu.menuName}<c:if test="${not empty menu.url}"> <a href="${pageContext.request.contextPath}${menu.url}">${menu.url}</a></c:if></li>
</c:forEach>
</ul>
<p><a href="${pageContext.request.contextPath}/pages/platform/demo/wryForm.jsp">污染源信息（示例）</a></p>
<p><a href="${pageContext.request.contextPath}/platform/sysparam/sysParamConfig.do?method=init">系统参数</a></p>
<p><a href="${pageContext.request.contextPath}/login.do?method=logout">退出</a></p>
</body>
</html>
