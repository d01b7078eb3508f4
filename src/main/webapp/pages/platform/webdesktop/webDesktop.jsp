<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.util.helper.ActionHelper,com.fenrito.platform.util.helper.IDGenerator,com.fenrito.platform.webdesktop.service.impl.AppServiceImpl,com.fenrito.platform.webdesktop.service.impl.PluginServiceImpl,com.fenrito.platform.webdesktop.service.impl.ThemeServiceImpl,com.fenrito.platform.webdesktop.service.impl.WebDesktopServiceImpl,org.apache.commons.beanutils.DynaBean,java.util.HashMap,java.util.Map"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- WEB 桌面：当前用户的桌面（T_ADMIN_YZM_ZM）和桌面上的应用（T_ADMIN_YZM_ZMCD，应用取自 T_ADMIN_YZM_CD）、主题（T_ADMIN_YZM_ZT、ZMZT）、
     插件窗口（T_ADMIN_YZM_ZDYCKYY，窗口取自 T_PORTAL_LJJBXX）和底部栏（T_ADMIN_YZM_CYCD）。method：insert 新建桌面，deleteZm（zmbh）删除桌面，
     inserts（zmbh 为空时新建桌面、lastPxh、cdbh 多个）安装应用，deleteZmcd（zmcdbh）卸载应用，sort（zmbh、zmcdbhs 按新顺序以逗号分隔）排序，
     theme（ztbh）使用主题，installPlugin（zdyckbh、top、left、dkkd、dkgd、zindex）、updatePlugin（bh 及位置大小）、deletePlugin（bh）。 --%><%
	WebDesktopServiceImpl desktops = new WebDesktopServiceImpl();
	AppServiceImpl apps = new AppServiceImpl();
	ThemeServiceImpl themes = new ThemeServiceImpl();
	PluginServiceImpl plugins = new PluginServiceImpl();
	String userId = ActionHelper.getShareId();
	String method = request.getParameter("method");
	Object result = null;
	if ("insert".equals(method)) {
		result = desktops.insert();
	} else if ("deleteZm".equals(method)) {
		result = desktops.deleteZm(request.getParameter("zmbh"));
	} else if ("inserts".equals(method) && request.getParameterValues("cdbh") != null) {
		result = apps.inserts(request.getParameter("zmbh"), request.getParameter("lastPxh"), request.getParameterValues("cdbh"));
	} else if ("deleteZmcd".equals(method)) {
		result = apps.deleteZmcd(request.getParameter("zmcdbh"));
	} else if ("sort".equals(method)) {
		result = apps.sort(request.getParameter("zmbh"), request.getParameter("zmcdbhs").split(","));
	} else if ("theme".equals(method)) {
		DynaBean current = themes.findByUserId(userId);
		result = current == null ? themes.install(userId, request.getParameter("ztbh"))
				: themes.update((String) current.get("ZMZTBH"), request.getParameter("ztbh"));
	} else if ("installPlugin".equals(method) || "updatePlugin".equals(method)) {
		Map<String, Object> window = new HashMap<String, Object>();
		window.put("BH", "installPlugin".equals(method) ? IDGenerator.getInstance().generate() : request.getParameter("bh"));
		window.put("ZDYCKBH", request.getParameter("zdyckbh"));
		window.put("YHBH", userId);
		for (String name : new String[] { "TOP", "LEFT", "DKKD", "DKGD", "ZINDEX" }) {
			window.put(name, request.getParameter(name.toLowerCase()));
		}
		result = "installPlugin".equals(method) ? plugins.install(window) : plugins.update(window);
	} else if ("deletePlugin".equals(method)) {
		result = plugins.delete(request.getParameter("bh"));
	}
	request.setAttribute("result", result);
	request.setAttribute("desktops", desktops.findDesktopByUserId(userId, request.getParameter("zmbh")));
	request.setAttribute("apps", apps.query());
	request.setAttribute("themes", themes.query());
	request.setAttribute("theme", themes.findByUserId(userId));
	request.setAttribute("bottomBar", desktops.findBottomBar());
	try {
		request.setAttribute("plugins", plugins.query());
		request.setAttribute("myPlugins", plugins.findByUserId(userId));
	} catch (Exception e) {
		request.setAttribute("pluginMessage", e.getMessage());
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>WEB桌面</title>
</head>
<body>
<p id="message"><c:out value="${requestScope.result}"/></p>
<p><a href="?method=insert">新建桌面</a> 主题：<span id="theme"><c:out value="${requestScope.theme.map.MC}"/></span></p>
<c:forEach items="${requestScope.desktops}" var="desk">
<div id="${desk.key}">
	<p>桌面 ${desk.key} <a href="?method=deleteZm&amp;zmbh=${desk.key}">删除桌面</a></p>
	<ol><c:forEach items="${desk.value}" var="app">
		<li><c:out value="${app.map.MC}"/> <c:out value="${app.map.DZ}"/> ${app.map.ZMCDBH} <a href="?method=deleteZmcd&amp;zmcdbh=${app.map.ZMCDBH}">卸载</a></li>
	</c:forEach></ol>
	<form method="post"><input type="hidden" name="method" value="sort"><input type="hidden" name="zmbh" value="${desk.key}">新顺序 <input name="zmcdbhs"> <button>排序</button></form>
</div>
</c:forEach>
<form method="post"><input type="hidden" name="method" value="inserts">
	桌面 <input name="zmbh"> 起始序号 <input name="lastPxh">
	<c:forEach items="${requestScope.apps}" var="app"><input type="checkbox" name="cdbh" value="${app.map.BH}"><c:out value="${app.map.MC}"/> </c:forEach>
	<button>安装应用</button></form>
<form method="post"><input type="hidden" name="method" value="theme">
	<c:forEach items="${requestScope.themes}" var="t"><input type="radio" name="ztbh" value="${t.map.BH}"><c:out value="${t.map.MC}"/> </c:forEach>
	<button>使用主题</button></form>
<p>底部栏：<c:forEach items="${requestScope.bottomBar}" var="b"><c:out value="${b.map.MC}"/> </c:forEach></p>
<p id="pluginMessage"><c:out value="${requestScope.pluginMessage}"/></p>
<ul><c:forEach items="${requestScope.myPlugins}" var="p"><li><c:out value="${p.map.MC}"/> ${p.map.ZDYCKYYBH} <a href="?method=deletePlugin&amp;bh=${p.map.ZDYCKYYBH}">删除</a></li></c:forEach></ul>
<form method="post"><input type="hidden" name="method" value="installPlugin">
	<select name="zdyckbh"><c:forEach items="${requestScope.plugins}" var="p"><option value="${p.map.BH}"><c:out value="${p.map.MC}"/></option></c:forEach></select>
	top <input name="top" value="0"> left <input name="left" value="0"> 宽 <input name="dkkd" value="300"> 高 <input name="dkgd" value="200"> 层 <input name="zindex" value="1">
	<button>安装插件窗口</button></form>
</body>
</html>
