<%@ page import="com.fenrito.platform.document.DocumentFactory,com.fenrito.platform.document.FileEntity,com.fenrito.platform.util.StringUtils,java.io.File,java.io.FileInputStream,java.io.InputStream,java.io.OutputStream"%><%--
  显示文档中心中的图片：参数 id 为文件ID；同时给出 width 和 height 时显示该大小的缩略图（没有时先生成）
--%><%
	String id = request.getParameter("id");
	String width = request.getParameter("width");
	String height = request.getParameter("height");
	DocumentFactory factory = DocumentFactory.getInstance();
	FileEntity fileEntity = StringUtils.isEmpty(id) ? null : factory.getFile(id);
	String path = fileEntity == null || StringUtils.isEmpty(fileEntity.getId()) ? null : fileEntity.getAbslotePath();
	if (path != null && StringUtils.isNotEmpty(width) && StringUtils.isNotEmpty(height)
			&& width.matches("\\d+") && height.matches("\\d+")) {
		path = factory.createThumbnail(id, width, height);
	}
	File file = path == null ? null : new File(path);
	if (file == null || !file.isFile()) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	String contentType = application.getMimeType(file.getName());
	response.setContentType(contentType == null ? "application/octet-stream" : contentType);
	response.setContentLength((int) file.length());
	out.clear();
	InputStream in = new FileInputStream(file);
	try {
		OutputStream os = response.getOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1) {
			os.write(buffer, 0, length);
		}
		os.flush();
	} finally {
		in.close();
	}
	out.clear();
	out = pageContext.pushBody();
%>