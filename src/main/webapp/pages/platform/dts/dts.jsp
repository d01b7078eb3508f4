<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="java.util.HashMap,java.util.List,java.util.Map,org.apache.commons.beanutils.DynaBean,org.apache.commons.fileupload.FileItem,org.apache.commons.fileupload.disk.DiskFileItemFactory,org.apache.commons.fileupload.servlet.ServletFileUpload,org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dts.DtsEntity,com.fenrito.platform.dts.DtsHelper,com.fenrito.platform.util.dao.FormBeanDAO" %>
<%-- 数据包导出、导入（DtsHelper）：action=export 把表 table 中主键列 key 等于 id 的记录（及子表 subTable 中外键列 subKey 等于 id 的
     记录）导出为数据包下载（DtsHelper.export）；上传数据包（multipart，文件 package）导入（DtsHelper.importd），已有主键的记录被更新，
     其余新增，列出每条记录的处理结果。 --%>
<%
	List<DtsEntity> imported = null;
	String message = "";
	try {
		if (ServletFileUpload.isMultipartContent(request)) {
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
				if (!item.isFormField()) {
					imported = DtsHelper.importd(null, item.getInputStream());
				}
			}
		} else if ("POST".equals(request.getMethod()) && "export".equals(request.getParameter("action"))) {
			FormBeanDAO dao = new FormBeanDAO();
			Map<String, Object> key = new HashMap<String, Object>();
			key.put(request.getParameter("key"), request.getParameter("id"));
			DynaBean row = dao.select(null, request.getParameter("table"), key);
			if (row == null) {
				message = "没有找到记录!";
			} else {
				DtsEntity entity = new DtsEntity(request.getParameter("table"), row);
				String subTable = request.getParameter("subTable");
				if (subTable != null && subTable.length() > 0) {
					Map<String, Object> fk = new HashMap<String, Object>();
					fk.put(request.getParameter("subKey"), request.getParameter("id"));
					for (DynaBean sub : dao.getListValue(null, subTable, fk)) {
						entity.addSubEntity(new DtsEntity(subTable, sub));
					}
				}
				out.clear();
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition", "attachment;filename=\"data.dts\"");
				DtsHelper.export(entity, response.getOutputStream());
				return;
			}
		}
	} catch (Exception e) {
		message = "操作失败：" + e.getMessage();
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据包导出导入</title>
</head>
<body>
<h2>数据包导出导入</h2>
<p id="message"><%= StringEscapeUtils.escapeHtml(message) %></p>
<form method="post">
	<input type="hidden" name="action" value="export">
	表 <input name="table"> 主键列 <input name="key"> 主键值 <input name="id"> 子表 <input name="subTable"> 子表外键列 <input name="subKey">
	<button>导出</button>
</form>
<form method="post" enctype="multipart/form-data">
	数据包 <input type="file" name="package"> <button>导入</button>
</form>
<% if (imported != null) { %>
<table border="1">
<tr><th>表</th><th>主键</th><th>处理</th><th>结果</th></tr>
<% for (DtsEntity top : imported) { for (DtsEntity e : top.listAll()) { %>
<tr><td><%= StringEscapeUtils.escapeHtml(e.getTable()) %></td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(e.getKeyValuesString())) %></td><td><%= e.getProcessType() %></td><td><%= e.isResult() ? "成功" : "失败" %></td></tr>
<% } } %>
</table>
<% } %>
</body>
</html>
