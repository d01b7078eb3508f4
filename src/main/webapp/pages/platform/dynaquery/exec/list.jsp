<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,org.apache.commons.beanutils.DynaBean,org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dynaquery.entity.DynaQuery,com.fenrito.platform.dynaquery.entity.QueryField,com.fenrito.platform.dynaquery.entity.ShowType,com.fenrito.platform.dynaquery.util.DynaQueryFactory" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 动态查询列表（DynaQueryFactory.getDynaQuery，定义 T_ADMIN_XTGL_DTCXDY 及其字段、条件）：参数 id（查询定义编号）。
     列出查询条件（renderJspConditions）、标题（renderJspFields）和按条件查出的数据行（getNamedQuery 经 namedQuery 标签执行，
     各字段按其显示器输出）。参数 bh（定位条件集编号，T_ADMIN_XTGL_DWCXTJ.BH）给出时显示“定位查询”按钮（locQuery 标签），
     设置页选定的条件随表单 opForm 提交，并入查询的 WHERE 条件。 --%>
<%
	String id = request.getParameter("id");
	DynaQuery query = id == null || id.length() == 0 ? null : DynaQueryFactory.getInstance().getDynaQuery(id);
	if (query != null) {
		query.setShowType(ShowType.SHOW);
		request.setAttribute("query", query.getNamedQuery(request));
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>动态查询</title>
</head>
<body>
<% if (query == null) { %>
<p>请给出参数 id（查询定义编号）。</p>
<form method="get"><input name="id"> <button>打开列表</button></form>
<% } else { %>
<h2><%= StringEscapeUtils.escapeHtml(String.valueOf(query.getTitle())) %></h2>
<form id="opForm" name="opForm" method="post">
<input type="hidden" name="id" value="<%= StringEscapeUtils.escapeHtml(id) %>">
<input type="hidden" name="FROM_SELF" value="true">
<table><%= query.renderJspConditions(request) %></table>
<% if (request.getParameter("bh") != null) { %>
<input type="hidden" name="bh" value="${fn:escapeXml(param.bh)}">
<fenrito:locQuery id="${param.bh}" form="opForm"/>
<% } %>
<button>查询</button>
</form>
<fenrito:namedQuery var="rows" paged="false" jndi="<%= query.getView().getJndi() %>"/>
<table border="1">
<tr><%= query.renderJspFields() %></tr>
<%
	for (DynaBean row : (List<DynaBean>) request.getAttribute("rows")) {
		out.print("<tr>");
		for (QueryField field : query.getFields()) {
			Object value = row.get(field.getField().toUpperCase());
			out.print("<td>" + (field.getRender() == null ? StringEscapeUtils.escapeHtml(String.valueOf(value)) : field.getRender().render(value, field, row)) + "</td>");
		}
		out.print("</tr>");
	}
%>
</table>
<% } %>
</body>
</html>
