<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>附件示例</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>附件示例（人员简历 RYJL / 档案 da / 业务数据 1）</h2>
<p>isBack：${fn:escapeXml(isBack)}</p>
<c:choose>
	<c:when test="${not empty WJID}">
		<p>第一个附件：${fn:escapeXml(WJID)}
		<a href="${pageContext.request.contextPath}/platform/file/filemanagecontroller/downloadfilebyid/${fn:escapeXml(WJID)}">下载</a>
		<a href="${pageContext.request.contextPath}/platform/file/filemanagecontroller/getfilestream/${fn:escapeXml(WJID)}" target="_blank">查看</a></p>
	</c:when>
	<c:otherwise><p>还没有附件。</p></c:otherwise>
</c:choose>
<c:set var="LXDMS" value="RYJL"/>
<c:set var="LXDM" value="RYJL"/>
<c:set var="ZLXDM" value="da"/>
<c:set var="YWSJID" value="1"/>
<%@ include file="/WEB-INF/jsp/platform/file/attachments.jspf" %>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
