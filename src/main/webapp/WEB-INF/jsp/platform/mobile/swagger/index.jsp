<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 移动服务接口文档：读取 Swagger 2 的接口描述（/v2/api-docs，由 springfox 按各服务的 @Api、@ApiOperation、@ApiParam 生成）并逐条列出；服务名即 Spring Bean 名，可经 POST /invoke {service: 服务名, ...} 或直接 POST 到所列路径调用 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>移动服务接口说明</title>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>移动服务接口说明</h2>
<p>接口描述：<a href="${ctx}/v2/api-docs">${ctx}/v2/api-docs</a></p>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>分组</th><th>方法</th><th>路径</th><th>说明</th><th>参数</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<pre id="out"></pre>
<script>
function esc(s) {
	return String(s == null ? '' : s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}
fetch(ctx + '/v2/api-docs', {credentials: 'same-origin'})
	.then(function (r) { return r.json(); })
	.then(function (doc) {
		var html = '';
		Object.keys(doc.paths || {}).sort().forEach(function (path) {
			var ops = doc.paths[path];
			Object.keys(ops).forEach(function (method) {
				var op = ops[method];
				var params = (op.parameters || []).map(function (p) { return p.name + (p.description ? '：' + p.description : ''); }).join('<br>');
				html += '<tr><td>' + esc((op.tags || []).join(',')) + '</td><td>' + esc(method.toUpperCase()) + '</td><td>' + esc(path)
					+ '</td><td>' + esc(op.summary) + '</td><td>' + params + '</td></tr>';
			});
		});
		document.getElementById('rows').innerHTML = html;
	})
	.catch(function (e) { show('out', '无法读取接口描述：' + e); });
</script>
</body>
</html>
