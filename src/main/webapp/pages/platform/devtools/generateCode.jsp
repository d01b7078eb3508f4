<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="com.fenrito.platform.devtools.GeneratorCodeManager,com.fenrito.platform.devtools.GeneratorHandler,com.fenrito.platform.devtools.bean.ModelTable" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 由表生成页面（GeneratorCodeManager）：参数 table（表名）、sql（可选，取字段用的查询语句）、jndi（可选，数据源）、
     kind=edit 生成编辑页（parseConfig，模板 template/edit.tpl），kind=list 生成列表页（parseSubClassConfig，模板 template/list.tpl）。
     表的各列（按表中顺序，列注释为标题）都放到页面上，生成的 JSP 打成 zip 下载。 --%>
<%
	String table = request.getParameter("table");
	String message = "";
	if ("POST".equals(request.getMethod()) && table != null && table.length() > 0) {
		try {
			String sql = request.getParameter("sql"), jndi = request.getParameter("jndi");
			jndi = jndi == null || jndi.length() == 0 ? null : jndi;
			ModelTable model = sql == null || sql.length() == 0 ? GeneratorHandler.createTableModel(table, jndi) : GeneratorHandler.createTableModel(table, jndi, sql);
			for (int i = 0; i < model.getTableFields().size(); i++) {
				model.getTableFields().get(i).setShow(true);
				model.getTableFields().get(i).setQpxh(i + 1);
			}
			model.setLocal(false);
			model.getConfig().setJspModelPath(application.getRealPath("/pages/platform/devtools/template/edit.tpl"));
			model.getConfigQuery().setJspTemplatePath(application.getRealPath("/pages/platform/devtools/template/list.tpl"));
			model.getConfigQuery().setSqlQuery(sql == null || sql.length() == 0 ? "SELECT * FROM " + table : sql);
			out.clear();
			if ("list".equals(request.getParameter("kind"))) {
				new GeneratorCodeManager().parseSubClassConfig(model, response);
			} else {
				new GeneratorCodeManager().parseConfig(model, response);
			}
			return;
		} catch (Exception e) {
			message = "生成失败：" + e.getMessage();
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>由表生成页面</title>
</head>
<body>
<h2>由表生成页面</h2>
<p id="message"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(message) %></p>
<form method="post">
	表名 <input name="table" value="${fn:escapeXml(param.table)}"> 数据源 <input name="jndi"><br>
	查询语句 <textarea name="sql" rows="2" cols="80"></textarea><br>
	<label><input type="radio" name="kind" value="edit" checked>编辑页</label> <label><input type="radio" name="kind" value="list">列表页</label>
	<button>生成并下载</button>
</form>
</body>
</html>
