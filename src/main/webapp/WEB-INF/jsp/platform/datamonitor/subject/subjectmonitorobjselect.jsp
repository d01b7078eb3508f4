<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>主题的监控对象</title>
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
<h2>主题的监控对象</h2>
<p>主题序号：<input id="subjectXh" value="${fn:escapeXml(subjectXh)}" readonly></p>
<p>
	<button onclick="post('/platform/datamonitor/subject/subjectcontroller/findmonitoredobjgroupbysystem', {ZTXH: subjectXh()}, 'out')">已包含的监控对象(按系统)</button>
	<button onclick="post('/platform/datamonitor/subject/subjectcontroller/findnonmonitoringobjgroupbysystem', {ZTXH: subjectXh()}, 'out')">未包含的监控对象(按系统)</button>
</p>
<form id="saveForm" data-url="/platform/datamonitor/subject/subjectcontroller/savemonitorobjbatch" onsubmit="return send(this)">
	<input type="hidden" name="ZTXH" value="${fn:escapeXml(subjectXh)}">
	主题的全部监控对象(JSON 数组，如 [{"XTXH":"系统序号","DXBH":"监控对象编号"}]) <input name="subjectMonitorObjs" data-type="json" size="60" value='[]'>
	<button>保存</button>
</form>
<script>
function subjectXh() { return document.getElementById('subjectXh').value; }
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
