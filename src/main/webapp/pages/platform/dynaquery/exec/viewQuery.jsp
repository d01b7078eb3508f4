<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dynaquery.entity.DynaQueryField,com.fenrito.platform.dynaquery.entity.DynaQueryResult,com.fenrito.platform.dynaquery.entity.DynaQueryResultItem,com.fenrito.platform.dynaquery.exec.DynaQueryExecutor" %>
<%-- 视图查询（DynaQueryExecutor.execute）：参数 viewId（查询对象编号，T_ADMIN_XTGL_DTCXDX.XH）、fields（字段名，以 # 分隔）、
     conditions（条件 JSON 数组，各项 field、operate、logic、txtInput、bracket_left、bracket_right）。列出查到的行，各字段按其显示器输出。 --%>
<%
	String viewId = request.getParameter("viewId");
	DynaQueryResult result = null;
	String message = "";
	if (viewId != null && viewId.length() > 0) {
		try {
			String conditions = request.getParameter("conditions");
			result = DynaQueryExecutor.execute(viewId, String.valueOf(request.getParameter("fields")), conditions == null ? "" : conditions);
		} catch (Exception e) {
			message = e.getMessage();
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>视图查询</title>
</head>
<body>
<h2>视图查询</h2>
<p id="message"><%= StringEscapeUtils.escapeHtml(String.valueOf(message)) %></p>
<form method="post">
	查询对象 <input name="viewId" value="${fn:escapeXml(param.viewId)}"><br>
	字段 <input name="fields" value="${fn:escapeXml(param.fields)}"><br>
	条件 <textarea name="conditions" rows="3" cols="80">${fn:escapeXml(param.conditions)}</textarea><br>
	<button>查询</button>
</form>
<% if (result != null) { %>
<p>共 <span id="count"><%= result.getResultCount() %></span> 行</p>
<table border="1">
<tr><% for (DynaQueryField field : result.getRequest().getFields()) { %><th><%= StringEscapeUtils.escapeHtml(field.getTitle()) %></th><% } %></tr>
<% for (DynaQueryResultItem item : result.getList()) { %>
<tr><% for (DynaQueryField field : result.getRequest().getFields()) { %><td><%= item.get(field.getField()) %></td><% } %></tr>
<% } %>
</table>
<% } %>
</body>
</html>
