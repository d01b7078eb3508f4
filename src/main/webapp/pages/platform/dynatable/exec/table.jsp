<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dynatable.entity.DynaTable,com.fenrito.platform.dynatable.util.DynaTableFactory" %>
<%-- 动态表格（DynaTableFactory.getDynaTable，定义 T_ADMIN_XTGL_DTBGDY，字段 T_ADMIN_XTGL_BGZD，数据取自其查询对象的视图）：
     参数 id（表格定义编号），其余参数为表格条件中的命名参数（如 #XH# 对应参数 XH）。以 POST 提交 addField（查询对象字段编号，
     T_ADMIN_XTGL_CXDXZD.ZDXH）时把该字段加入表格（doAddField）并重新加载该表格定义。 --%>
<%
	String id = request.getParameter("id");
	DynaTable table = id == null || id.length() == 0 ? null : DynaTableFactory.getInstance().getDynaTable(id);
	String addField = request.getParameter("addField");
	if (table != null && "POST".equals(request.getMethod()) && addField != null && addField.length() > 0) {
		table.doAddField(addField);
		DynaTableFactory.getInstance().reload(id);
		table = DynaTableFactory.getInstance().getDynaTable(id);
	}
	String fields = "", message = "";
	if (table != null) {
		try {
			fields = table.renderJspFields(request);
		} catch (Exception e) {
			message = e.getMessage();
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>动态表格</title>
</head>
<body>
<p id="message"><%= StringEscapeUtils.escapeHtml(String.valueOf(message)) %></p>
<% if (table == null) { %>
<p>请给出参数 id（表格定义编号）。</p>
<form method="get"><input name="id"> <button>打开表格</button></form>
<% } else { %>
<%= table.renderTitle() %>
<table border="1"><%= fields %></table>
<form method="post">
加入字段 <input name="addField"> <button>加入</button>
<%= table.renderHiddenInput(request) %>
</form>
<% } %>
</body>
</html>
