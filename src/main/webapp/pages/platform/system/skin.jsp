<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.fenrito.platform.system.SkinHandler"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 系统皮肤：列出 system.phy.path 下 skins 中登记在 skins/skin-config.xml 的皮肤（预览图 system.skin.effect.image、图片数）。
     method=change 把 skin 设为当前用户的皮肤（T_USER_SYS_CONFIG.XTPF），method=sync 把 default 皮肤中该皮肤缺少的图片复制过去。 --%><%
	String method = request.getParameter("method");
	String skin = request.getParameter("skin");
	try {
		if ("change".equals(method)) {
			SkinHandler.changeSkin(skin);
			request.setAttribute("message", "皮肤已更换");
		} else if ("sync".equals(method)) {
			request.setAttribute("message", "同步图片 " + SkinHandler.syncSkin(skin) + " 个");
		}
	} catch (Exception e) {
		request.setAttribute("message", e.getMessage());
	}
	request.setAttribute("skins", SkinHandler.getSkinInfoList());
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>系统皮肤</title>
</head>
<body>
<p id="message"><c:out value="${requestScope.message}"/></p>
<p>当前皮肤：<span id="current"><c:out value="${sessionScope.USER_SYSTEM_CONFIG.xtpf}"/></span></p>
<table id="rows" border="1">
	<c:forEach items="${requestScope.skins}" var="s">
	<c:set var="skinDir" value="${s.name}"/>
	<tr>
		<td><img src="${pageContext.request.contextPath}/${s.image}" alt=""></td>
		<td><c:out value="${s.skinName}"/>（${s.name}）</td>
		<td>图片 <%= SkinHandler.getImgFileCount((String) pageContext.getAttribute("skinDir")) %> 个</td>
		<td><a href="?method=change&amp;skin=${s.name}">使用</a> <a href="?method=sync&amp;skin=${s.name}">同步图片</a></td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
