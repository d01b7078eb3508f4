<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.io.File,java.util.HashMap,java.util.List,java.util.Map,org.apache.commons.beanutils.DynaBean,org.apache.commons.fileupload.FileItem,org.apache.commons.fileupload.disk.DiskFileItemFactory,org.apache.commons.fileupload.servlet.ServletFileUpload,org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dynaform.service.PrintService,com.fenrito.platform.util.BeanUtils,com.fenrito.platform.util.dao.FormBeanDAO,com.fenrito.platform.util.helper.IDGenerator" %>
<%-- 表单打印模板（dynaform.service.PrintService）：上传 Word 模板（multipart：formVersionId 表单版本ID、MC 模板名称、template 文件），
     模板登记到 T_XTGL_DTBD_DYMBB，文件存为 web 根下 print/dynaform/WordModel/<模板序号><后缀>，各书签与表单的列对应（setBookmark：
     书签名或去掉 _序号 后的名称等于列名）存入 T_XTGL_DTBD_DYMBZB。action=delete 与 mbxh 删除模板文件及其登记（delDymb）。 --%>
<%
	PrintService service = new PrintService();
	FormBeanDAO dao = new FormBeanDAO();
	String mbxh = request.getParameter("mbxh");
	String message = "";
	if (ServletFileUpload.isMultipartContent(request)) {
		Map<String, String> fields = new HashMap<String, String>();
		FileItem file = null;
		for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
			if (item.isFormField()) {
				fields.put(item.getFieldName(), item.getString("UTF-8"));
			} else {
				file = item;
			}
		}
		if (file == null || file.getName().lastIndexOf('.') < 0) {
			message = "请选择 Word 模板文件!";
		} else {
			mbxh = IDGenerator.getInstance().generate();
			Map<String, Object> mbb = new HashMap<String, Object>();
			mbb.put("XH", mbxh);
			mbb.put("MC", fields.get("MC"));
			mbb.put("HZM", file.getName().substring(file.getName().lastIndexOf('.')));
			mbb.put("DX", file.getSize());
			dao.insert(null, "T_XTGL_DTBD_DYMBB", mbb);
			File target = new File(service.getModelPath(mbxh));
			target.getParentFile().mkdirs();
			file.write(target);
			service.setBookmark(mbxh, fields.get("formVersionId"));
			message = "模板已上传：" + mbxh;
		}
	} else if ("POST".equals(request.getMethod()) && "delete".equals(request.getParameter("action")) && mbxh != null) {
		service.delDymb(mbxh);
		message = "模板已删除：" + mbxh;
		mbxh = null;
	}
	Map<String, Object> condition = new HashMap<String, Object>();
	condition.put("MBXH", mbxh);
	List<DynaBean> bookmarks = mbxh == null ? null : dao.getListValue(null, "T_XTGL_DTBD_DYMBZB", condition);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>表单打印模板</title>
</head>
<body>
<h2>表单打印模板</h2>
<p id="message"><%= StringEscapeUtils.escapeHtml(message) %></p>
<form method="post" enctype="multipart/form-data">
	表单版本ID <input name="formVersionId"> 模板名称 <input name="MC"> Word 模板 <input type="file" name="template"> <button>上传</button>
</form>
<% if (bookmarks != null) { %>
<table border="1">
<tr><th>书签</th><th>表单字段</th></tr>
<% for (DynaBean b : bookmarks) { %>
<tr><td><%= StringEscapeUtils.escapeHtml(BeanUtils.getString(b, "SQMC")) %></td><td><%= StringEscapeUtils.escapeHtml(BeanUtils.getString(b, "BZD")) %></td></tr>
<% } %>
</table>
<form method="post"><input type="hidden" name="action" value="delete"><input type="hidden" name="mbxh" value="<%= StringEscapeUtils.escapeHtml(mbxh) %>"><button>删除模板</button></form>
<% } %>
</body>
</html>
