<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.document.DocumentFactory,com.fenrito.platform.document.IDocument,com.fenrito.platform.util.StringUtils,org.apache.commons.lang.StringEscapeUtils,java.net.URLEncoder,java.util.List"%><%--
  文档中心图片上传：列出业务记录（id、type）已上传的图片，并提供上传表单（canOperate 为 false 时只查看）。
  上传由 uploadImageSave.jsp 调用 DocumentFactory.uploadImage 保存，完成后转回本页面。
--%><%
	String id = request.getParameter("id");
	String type = request.getParameter("type");
	String folderId = request.getParameter("folderId");
	String canOperate = request.getParameter("canOperate");
	String flag = request.getParameter("flag");
	List<IDocument> images = null;
	if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(type)) {
		images = DocumentFactory.getInstance().queryDocuments(id, type);
	}
%><html>
<head><title>图片上传</title></head>
<body>
<h3>图片上传</h3>
<p>业务记录：<%= StringEscapeUtils.escapeHtml(id == null ? "" : id) %>，业务类型：<%= StringEscapeUtils.escapeHtml(type == null ? "" : type) %></p>
<table>
<%
	if (images != null) {
		for (IDocument image : images) {
			String imageId = image.getId() == null ? "" : image.getId();
%><tr><td><img src="<%= request.getContextPath() %>/pages/platform/document/showImage.jsp?id=<%= URLEncoder.encode(imageId, "UTF-8") %>&amp;width=90&amp;height=60" alt=""/></td>
<td><a href="<%= request.getContextPath() %>/pages/platform/document/showImage.jsp?id=<%= URLEncoder.encode(imageId, "UTF-8") %>"><%= StringEscapeUtils.escapeHtml(image.getName() == null ? "" : image.getName()) %></a></td></tr>
<%
		}
	}
%></table>
<% if (!"false".equals(canOperate)) { %>
<form action="<%= request.getContextPath() %>/pages/platform/document/uploadImageSave.jsp" method="post" enctype="multipart/form-data">
<input type="hidden" name="id" value="<%= StringEscapeUtils.escapeHtml(id == null ? "" : id) %>"/>
<input type="hidden" name="type" value="<%= StringEscapeUtils.escapeHtml(type == null ? "" : type) %>"/>
<input type="hidden" name="folderId" value="<%= StringEscapeUtils.escapeHtml(folderId == null ? "" : folderId) %>"/>
<input type="hidden" name="canOperate" value="<%= StringEscapeUtils.escapeHtml(canOperate == null ? "" : canOperate) %>"/>
<input type="hidden" name="flag" value="<%= StringEscapeUtils.escapeHtml(flag == null ? "" : flag) %>"/>
图片 <input type="file" name="image"/>
<input type="submit" value="上传"/>
</form>
<% } %>
</body>
</html>
