<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.fenrito.platform.system.file.SystemFileFactory,java.io.File"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 从兄弟系统取文件：systemId 为系统编号（T_ADMIN_RMS_XT.XTBH，地址 XTDZ 加 system.<系统编号>.reqeustfile.url，缺省 /requestFile.jsp），
     fileName 为对方系统中的文件路径；SystemFileFactory 取回后存在本系统 systme.moblie.file.path（缺省 /WEB-INF/WEB_SERVICE/DOWNFILE）下，
     已取过的文件不再取，refresh=true 时重新取。 --%><%
	String systemId = request.getParameter("systemId");
	String fileName = request.getParameter("fileName");
	if (systemId != null && fileName != null) {
		try {
			File file = SystemFileFactory.getRemoteFile(systemId, fileName, "true".equals(request.getParameter("refresh")));
			request.setAttribute("file", file);
		} catch (Exception e) {
			request.setAttribute("message", e.getMessage());
		}
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>取兄弟系统的文件</title>
</head>
<body>
<p id="message"><c:out value="${requestScope.message}"/></p>
<form method="post">
	系统编号 <input name="systemId" value="<c:out value="${param.systemId}"/>">
	文件 <input name="fileName" value="<c:out value="${param.fileName}"/>">
	重新取 <input type="checkbox" name="refresh" value="true">
	<button>取文件</button>
</form>
<c:if test="${not empty requestScope.file}">
<p>已取回：<span id="path"><c:out value="${requestScope.file.path}"/></span>，<span id="size">${requestScope.file.length()}</span> 字节</p>
</c:if>
</body>
</html>
