<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.favorites.FavoriteContent,com.fenrito.platform.favorites.FavoritesManager,com.fenrito.platform.favorites.TFavoritesYhscj,com.fenrito.platform.util.helper.ActionHelper,org.apache.commons.lang.StringEscapeUtils"%><%--
  我的收藏：当前用户的收藏夹（T_FAVORITES_YHSCJ）和收藏内容（T_FAVORITES_CONTENT），由 FavoritesManager 维护。method：
  saveScj（scjmc、scjms）、updateScj（xh、scjmc、scjms）、reSort（xh，isup=true 上移，否则下移）、deleteFavDir（xh）、
  stowContent（scjxh、bt、nrlj、ms，标准收藏类型）、updateContent（xh、scjxh、bt、nrlj、lx）、deleteContent（xh）。
--%><%!
	private static String h(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString());
	}

	/** 一条收藏内容：链接、修改和删除 */
	private static String item(FavoriteContent content) {
		return "<li>" + FavoritesManager.render(content) + " <form method=\"post\"><input type=\"hidden\" name=\"method\" value=\"updateContent\">"
				+ "<input type=\"hidden\" name=\"xh\" value=\"" + h(content.getXh()) + "\"><input name=\"scjxh\" value=\"" + h(content.getScjxh()) + "\">"
				+ "<input name=\"bt\" value=\"" + h(content.getBt()) + "\"><input name=\"nrlj\" value=\"" + h(content.getNrlj()) + "\"><button>修改</button></form>"
				+ " <a href=\"?method=deleteContent&amp;xh=" + h(content.getXh()) + "\">删除</a></li>";
	}
%><%
	String method = request.getParameter("method");
	String xh = request.getParameter("xh");
	String message = null;
	if ("saveScj".equals(method)) {
		message = FavoritesManager.saveScj(request.getParameter("scjmc"), request.getParameter("scjms")) ? "收藏夹已添加" : "请输入收藏夹名称";
	} else if ("updateScj".equals(method)) {
		FavoritesManager.updateScj(xh, request.getParameter("scjmc"), request.getParameter("scjms"));
	} else if ("reSort".equals(method)) {
		FavoritesManager.reSort(xh, "true".equals(request.getParameter("isup")));
	} else if ("deleteFavDir".equals(method)) {
		message = FavoritesManager.deleteFavDir(xh);
	} else if ("stowContent".equals(method) || "updateContent".equals(method)) {
		FavoriteContent content = new FavoriteContent();
		content.setXh(xh);
		content.setScjxh(request.getParameter("scjxh"));
		content.setYhxh(ActionHelper.getShareId());
		content.setOrgId(ActionHelper.getShareOrgId());
		content.setScjlxxh(FavoritesManager.FAV_DEFAULT);
		content.setBt(request.getParameter("bt"));
		content.setNrlj(request.getParameter("nrlj"));
		content.setMs(request.getParameter("ms"));
		content.setLx(request.getParameter("lx"));
		if ("stowContent".equals(method)) {
			FavoritesManager.stowContent(null, content);
		} else {
			FavoritesManager.updateContent(content);
		}
	} else if ("deleteContent".equals(method)) {
		message = FavoritesManager.deleteContent(xh);
	}
	TFavoritesYhscj root = FavoritesManager.renderFavorites(ActionHelper.getShareId());
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>我的收藏</title>
</head>
<body>
<p id="message"><%= h(message) %></p>
<form method="post"><input type="hidden" name="method" value="saveScj">收藏夹 <input name="scjmc"> 描述 <input name="scjms"> <button>添加</button></form>
<form method="post"><input type="hidden" name="method" value="stowContent">
	收藏到 <select name="scjxh"><option value="">（不放入收藏夹）</option><% for (TFavoritesYhscj dir : root.getFavoriteDirs()) { %><option value="<%= h(dir.getXh()) %>"><%= h(dir.getScjmc()) %></option><% } %></select>
	标题 <input name="bt"> 地址 <input name="nrlj"> 说明 <input name="ms"> <button>收藏</button></form>
<ul id="root"><% for (FavoriteContent content : root.getFavorites()) { %><%= item(content) %><% } %></ul>
<ul id="dirs">
<% for (TFavoritesYhscj dir : root.getFavoriteDirs()) { %>
	<li id="<%= h(dir.getXh()) %>"><form method="post"><input type="hidden" name="method" value="updateScj"><input type="hidden" name="xh" value="<%= h(dir.getXh()) %>">
		<input name="scjmc" value="<%= h(dir.getScjmc()) %>"> <input name="scjms" value="<%= h(dir.getScjms()) %>"> <button>改名</button></form>
		<a href="?method=reSort&amp;isup=true&amp;xh=<%= h(dir.getXh()) %>">上移</a> <a href="?method=reSort&amp;isup=false&amp;xh=<%= h(dir.getXh()) %>">下移</a>
		<a href="?method=deleteFavDir&amp;xh=<%= h(dir.getXh()) %>">删除</a>
		<ul><% for (FavoriteContent content : dir.getFavorites()) { %><%= item(content) %><% } %></ul></li>
<% } %>
</ul>
</body>
</html>
