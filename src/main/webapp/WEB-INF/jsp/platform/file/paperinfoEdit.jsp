<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>纸质文档编辑</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
</head>
<body>
<h2>纸质文档${readonly == 'true' ? '' : '编辑'}</h2>
<form data-url="/platform/file/paperinfocontroller/savepaperinfo" onsubmit="return send(this)">
	<input type="hidden" name="ID" value="${fn:escapeXml(ID)}">
	<p>子类代码 <input name="ZLXDM" value="${fn:escapeXml(ZLXDM)}" ${readonly == 'true' ? 'readonly' : ''}></p>
	<p>业务数据ID <input name="YWSJID" value="${fn:escapeXml(YWSJID)}" ${readonly == 'true' ? 'readonly' : ''}></p>
	<p>代码（公共代码集 FILE_PAPER） <input name="DM" value="${fn:escapeXml(DM)}" ${readonly == 'true' ? 'readonly' : ''}></p>
	<p>文档名称 <input name="ZZWJMC" value="${fn:escapeXml(ZZWJMC)}" ${readonly == 'true' ? 'readonly' : ''}></p>
	<p>备注 <input name="BZ" value="${fn:escapeXml(BZ)}" size="60" ${readonly == 'true' ? 'readonly' : ''}></p>
	<c:if test="${readonly != 'true'}"><button>保存</button></c:if>
</form>
<p><a href="${pageContext.request.contextPath}/platform/file/paperinfocontroller/list">返回列表</a></p>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
