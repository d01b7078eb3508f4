<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 签名配置列表（T_SIGNATURE，签名图片在 T_PLATFORM_WJ_WJXX，YWSJID = XH）：新增、修改、删除 --%>
<form:config table="T_SIGNATURE"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>签名配置</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>签名配置</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<p><a href="${ctx}/platform/mobile/settings/signaturecontroller/signatureedit">新增签名</a></p>
<fenrito:query paged="false" sql="SELECT QZ.XH, QZ.QZMC, QZ.QZLX, QZ.QXYH, QZ.SFYX, (SELECT COUNT(1) FROM T_PLATFORM_WJ_WJXX WJ WHERE WJ.YWSJID = QZ.XH) WJS FROM T_SIGNATURE QZ #WHERESTRING# #ORDERSTRING#" orderBy="QZ.PXH" var="signatures"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>签名名称</th><th>类型</th><th>授权用户</th><th>有效</th><th>图片数</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${signatures}" var="r">
	<tr>
		<td>${fn:escapeXml(r.map.QZMC)}</td><td>${r.map.QZLX}</td><td>${fn:escapeXml(r.map.QXYH)}</td><td>${r.map.SFYX}</td><td>${r.map.WJS}</td>
		<td>
			<a href="${ctx}/platform/mobile/settings/signaturecontroller/signatureedit?XH=${r.map.XH}">修改</a>
			<form:form action="${formAction}" method="post">
				<input type="hidden" name="pagePath" value="${pagePath}">
				<input type="hidden" name="method" value="delete">
				<input type="hidden" name="XH" value="${r.map.XH}">
				<button>删除</button>
			</form:form>
		</td>
	</tr>
	</c:forEach>
	</tbody>
</table>
</body>
</html>
