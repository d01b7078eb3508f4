<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>附件类型编辑</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>附件类型编辑</h2>
<form data-url="/platform/file/bigclassifycontroller/savebigclassify" onsubmit="return send(this)">
	<input type="hidden" name="OLD_LXDM" value="${fn:escapeXml(OLD_LXDM)}">
	<p>类型代码 <input name="LXDM" value="${fn:escapeXml(LXDM)}"></p>
	<p>类型名称 <input name="LXMC" value="${fn:escapeXml(LXMC)}"></p>
	<p>排序号 <input name="PXH" data-type="int" value="${fn:escapeXml(PXH)}"></p>
	<p>备注 <input name="BZ" value="${fn:escapeXml(BZ)}" size="60"></p>
	<button>保存</button>
</form>
<p><a href="${pageContext.request.contextPath}/platform/file/bigclassifycontroller/list">返回列表</a></p>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
