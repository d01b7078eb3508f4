<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>cron 表达式设置</title>
<script>
/* 页面以 JSON 方式调用控制器：表单字段组成请求体(data-type="int" 为整数、"json" 为 JSON 值)，附带当前 token，结果显示在 pre 中 */
var ctx = '${pageContext.request.contextPath}';
var token = '${fn:escapeXml(sessionScope.SESSION_TOKEN)}';
function post(url, body, out) {
	body = body || {};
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
<h2>cron 表达式设置</h2>
<form id="cronForm" onsubmit="return buildCron(this)">
	秒 <input name="s" value="0" size="4">
	分 <input name="mi" value="0/5" size="4">
	时 <input name="h" value="*" size="4">
	日 <input name="d" value="*" size="4">
	月 <input name="mo" value="*" size="4">
	周 <input name="w" value="?" size="4">
	年(可空) <input name="y" value="" size="6">
	<button>生成并校验</button>
</form>
<p>cron 表达式：<input id="cron" size="40" readonly></p>
<script>
function buildCron(f) {
	var parts = [f.s.value, f.mi.value, f.h.value, f.d.value, f.mo.value, f.w.value];
	if (f.y.value) { parts.push(f.y.value); }
	var cron = parts.join(' ');
	document.getElementById('cron').value = cron;
	post('/platform/system/jobcontroller/cronvalidate', {CRON: cron}, 'out');
	return false;
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
