<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.fenrito.platform.document.service.DocumentService"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 文档中心缩略图列表：DocumentService.queryDocumentThumbnailList 按 folderId、fileName（名称、受控编号、创建人）、wjlx（word、excel、ppt、txt、pdf、picture）
     查出当前用户可查看的文件夹和文件，放在请求属性 datainfo 中；图片带 90x60 缩略图的大小（WIDTH、HEIGHT）。 --%><%
	new DocumentService().queryDocumentThumbnailList(request, response);
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>缩略图</title>
</head>
<body>
<form method="get">
	文件夹 <input name="folderId" value="<c:out value="${param.folderId}"/>">
	名称 <input name="fileName" value="<c:out value="${param.fileName}"/>">
	类型 <input name="wjlx" value="<c:out value="${param.wjlx}"/>">
	<button>查询</button>
</form>
<table id="rows" border="1">
	<c:forEach items="${requestScope.datainfo}" var="row">
	<tr>
		<td><c:if test="${not empty row.map.WIDTH}"><img src="${pageContext.request.contextPath}/pages/platform/document/showImage.jsp?id=${row.map.XH}&amp;width=90&amp;height=60" width="${row.map.WIDTH}" height="${row.map.HEIGHT}" alt=""></c:if></td>
		<td><c:out value="${row.map.MC}"/></td><td>${row.map.LX}</td><td><c:out value="${row.map.CJR}"/></td><td>${row.map.SCSJ}</td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
