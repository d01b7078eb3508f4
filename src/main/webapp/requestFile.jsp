<%@ page import="java.io.File,java.net.URLDecoder,java.nio.file.Files"%><%--
  兄弟系统取文件的地址（SystemFileFactory.getRemoteFile：system.<系统编号>.reqeustfile.url，缺省 /requestFile.jsp）：
  POST 参数 FILE_PATH（URL 编码）为本系统 Web 根目录下的相对路径，回答文件内容；WEB-INF、META-INF 之外没有该文件时回答 404 且没有内容。
--%><%
	String filePath = request.getParameter("FILE_PATH");
	String root = new File(application.getRealPath("/")).getCanonicalPath() + File.separator;
	File file = filePath == null ? null : new File(root, URLDecoder.decode(filePath, "UTF-8")).getCanonicalFile();
	String relative = file != null && file.getPath().startsWith(root) ? file.getPath().substring(root.length()).toUpperCase() : null;
	if (relative == null || !file.isFile() || relative.startsWith("WEB-INF") || relative.startsWith("META-INF")) {
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	response.setContentType("application/octet-stream");
	out.clear();
	Files.copy(file.toPath(), response.getOutputStream());
	out = pageContext.pushBody();
%>
