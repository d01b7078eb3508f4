<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>模板文件</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>模板文件（类型 ${fn:escapeXml(LXDM)}，子类 ${fn:escapeXml(ZLXDM)}，业务数据 ${fn:escapeXml(YWSJID)}）</h2>
<c:set var="LXDMS" value="${LXDM}"/>
<c:set var="ZLXDMS" value="${ZLXDM}"/>
<%@ include file="/WEB-INF/jsp/platform/file/attachments.jspf" %>
<h3>结果</h3>
<pre id="out"></pre>
<script>loadFiles();</script>
</body>
</html>
