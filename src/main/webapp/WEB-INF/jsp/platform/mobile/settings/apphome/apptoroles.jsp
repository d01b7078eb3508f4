<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 应用授权角色（T_EMOP_YYYJSGX）：经 /ajax 调用 RolesManagerService 的 getJsData（TYPE=WEBAPP 时标出已授权）与 setWebAppJs（SFYX=1 授权、0 取消） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>应用授权角色</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>应用授权角色</h2>
<p><a href="${ctx}/platform/mobile/settings/apphomecontroller/apphomemanage">返回应用列表</a></p>
<p>应用序号：${fn:escapeXml(param.XH)}</p>
<form id="roles" onsubmit="return loadRoles()">
	<button>刷新角色</button>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>角色</th><th>已授权</th><th>操作</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<pre id="out"></pre>
<script>
var appXh = '${fn:escapeXml(param.XH)}';
function ajax(params) {
	var body = new URLSearchParams(params);
	return fetch(ctx + '/ajax', {method: 'POST', credentials: 'same-origin', body: body}).then(function (r) { return r.text(); });
}
function loadRoles() {
	ajax({className: 'com.fenrito.platform.mobile.server.services.rms.RolesManagerService', methodName: 'getJsData', XH: appXh, TYPE: 'WEBAPP'})
		.then(function (t) {
			var list = [];
			try { list = JSON.parse(t.substring(t.indexOf('['), t.lastIndexOf(']') + 1)); } catch (e) { show('out', t); }
			var html = '';
			list.forEach(function (r) {
				html += '<tr><td>' + r.name + '</td><td>' + (r.checked ? '是' : '否') + '</td><td>'
					+ '<button onclick="return setRole(\'' + r.id + '\', \'' + (r.checked ? '0' : '1') + '\')">' + (r.checked ? '取消授权' : '授权') + '</button></td></tr>';
			});
			document.getElementById('rows').innerHTML = html;
		});
	return false;
}
function setRole(id, sfyx) {
	ajax({className: 'com.fenrito.platform.mobile.server.services.rms.RolesManagerService', methodName: 'setWebAppJs', XH: appXh, JSXH: id, SFYX: sfyx})
		.then(function (t) { show('out', t); loadRoles(); });
	return false;
}
loadRoles();
</script>
</body>
</html>
