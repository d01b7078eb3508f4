<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.document.DocumentFactory,com.fenrito.platform.document.FileEntity,com.fenrito.platform.document.onlinePreview.DocConverter,com.fenrito.platform.util.StringUtils,java.io.File,java.nio.file.Files"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 文档在线预览：id 为文档中心的文件ID。DocConverter 先由 OpenOffice（WDZX/ZXYL 的端口）把文档转为 PDF，再用 pdf2swf 转为 SWF，
     SWF 放在文档旁边；本页显示预览，swf=1 时直接输出 SWF 文件。 --%><%
	String id = request.getParameter("id");
	FileEntity fileEntity = StringUtils.isEmpty(id) ? null : DocumentFactory.getInstance().getFile(id);
	if (fileEntity == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	DocConverter converter = new DocConverter(fileEntity.getAbslotePath());
	String swf = ".pdf".equals(fileEntity.getSuffix()) ? converter.convertPdf2Swf() : converter.convertDoc2Swf();
	if ("1".equals(request.getParameter("swf"))) {
		if (StringUtils.isEmpty(swf)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("application/x-shockwave-flash");
		out.clear();
		Files.copy(new File(swf).toPath(), response.getOutputStream());
		out = pageContext.pushBody();
		return;
	}
	request.setAttribute("file", fileEntity);
	request.setAttribute("swf", swf);
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>在线预览</title>
</head>
<body>
<p><c:out value="${file.name}"/></p>
<c:choose>
	<c:when test="${empty swf}"><p id="message">文档没有转换成功</p></c:when>
	<c:otherwise><embed id="preview" src="${pageContext.request.contextPath}/pages/platform/document/preview.jsp?id=<c:out value="${file.id}"/>&amp;swf=1" type="application/x-shockwave-flash" width="800" height="600"></c:otherwise>
</c:choose>
</body>
</html>
