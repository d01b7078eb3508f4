<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择监控的表</title>
<script>
/* 页面以 JSON 方式调用控制器：表单字段组成请求体(data-type="int" 为整数、"json" 为 JSON 值)，附带当前 token（cookie SESSION_TOKEN，或页面/上次响应中的 token），结果显示在 pre 中 */
var ctx = '${pageContext.request.contextPath}';
var token = '${fn:escapeXml(sessionScope.SESSION_TOKEN)}';
function post(url, body, out) {
	body = body || {};
	var m = document.cookie.match(/(?:^|;\s*)SESSION_TOKEN=([^;]*)/);
	if (m) { token = decodeURIComponent(m[1]); }
	if (token) { body.token = token; }
	return fetch(ctx + url, {method: 'POST', credentials: 'same-origin',
			headers: {'Content-Type': 'application/json'}, body: JSON.stringify(body)})
		.then(function (r) { return r.text(); })
		.then(function (t) {
			var d = t;
			try { d = JSON.parse(t); } catch (e) {}
			if (d && d.token) { token = d.token; }
			if (out) { document.getElementById(out).textContent = (typeof d === 'string') ? d : JSON.stringify(d, null, 2); }
			return d;
		});
}
function formData(form) {
	var o = {};
	Array.prototype.forEach.call(form.elements, function (el) {
		if (!el.name) { return; }
		var v = el.value;
		if (el.getAttribute('data-type') === 'int') { if (v === '') { return; } v = parseInt(v, 10); }
		else if (el.getAttribute('data-type') === 'json') { if (v === '') { return; } v = JSON.parse(v); }
		o[el.name] = v;
	});
	return o;
}
function send(form, out) {
	try { post(form.getAttribute('data-url'), formData(form), out || 'out'); }
	catch (e) { document.getElementById(out || 'out').textContent = String(e); }
	return false;
}
</script>
</head>
<body>
<h2>选择要监控的表</h2>
<h3>系统中尚未监控的表</h3>
<form data-url="/platform/datamonitor/datachange/datachangecontroller/getmonitoredtables" onsubmit="return send(this)">
	系统序号 XTXH <input name="XTXH">
	表名 <input name="TABLENAME">
	<button>查询</button>
</form>
<h3>加入监控</h3>
<form data-url="/platform/datamonitor/datachange/datachangecontroller/adddatachangebatch" onsubmit="return send(this)">
	系统序号 XTXH <input name="XTXH"><br>
	表(JSON 数组，如 [{"TABLE_NAME":"T_A","DXBM":"表A"}]) <input name="models" data-type="json" size="60" value='[]'>
	<button>加入监控</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
