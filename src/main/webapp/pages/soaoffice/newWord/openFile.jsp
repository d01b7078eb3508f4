<%@ page contentType="application/octet-stream" pageEncoding="UTF-8"
	import="java.io.*" %><%--
	SOAOffice 打开 WEB-INF 下的文档（soa.open.file.url）：文档路径由标签放在会话 SOA_OPEN_URL（相对站点根），
	type 为文档类型（Word.Document、Excel.Sheet ...）。没有登记路径或文件不存在时返回 404。 --%><%
	String path = (String) session.getAttribute("SOA_OPEN_URL");
	String real = path == null ? null : application.getRealPath(path.startsWith("/") ? path : "/" + path);
	File file = real == null ? null : new File(real);
	if (file == null || !file.isFile()) {
		response.sendError(404);
		return;
	}
	String type = request.getParameter("type");
	response.reset();
	response.setContentType("Excel.Sheet".equals(type) ? "application/vnd.ms-excel"
			: "Word.Document".equals(type) ? "application/msword" : "application/octet-stream");
	response.setHeader("Content-Disposition", "inline; filename=\"" + java.net.URLEncoder.encode(file.getName(), "UTF-8") + "\"");
	response.setContentLength((int) file.length());
	InputStream in = new FileInputStream(file);
	try {
		OutputStream os = response.getOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			os.write(buf, 0, n);
		}
		os.flush();
	} finally {
		in.close();
	}
%>