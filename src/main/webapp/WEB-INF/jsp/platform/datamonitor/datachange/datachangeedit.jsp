<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>编辑监控对象</title>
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
<h2>编辑监控对象</h2>
<form id="editForm" data-url="/platform/datamonitor/datachange/datachangecontroller/savedatachange" onsubmit="return send(this)">
	<input type="hidden" id="readonly" value="${fn:escapeXml(readonly)}">
	编号 BH <input name="BH" value="${fn:escapeXml(BH)}" readonly><br>
	系统序号 XTXH <input name="XTXH"><br>
	标识(表名) DXMC <input name="DXMC"><br>
	名称 DXBM <input name="DXBM"><br>
	类型 DXLX <input name="DXLX" value="TABLE"><br>
	排序号 PXH <input name="PXH" data-type="int"><br>
	状态 ZT <select name="ZT"><option value="1">运行中</option><option value="0">已停止</option></select><br>
	过滤字段名 ZDM <input name="ZDM"> 过滤字段值 ZDZ <input name="ZDZ"><br>
	<button id="saveBtn">保存</button>
</form>
<script>
(function () {
	var f = document.getElementById('editForm');
	if (document.getElementById('readonly').value === 'true') {
		document.getElementById('saveBtn').disabled = true;
	}
	if (f.BH.value) {
		post('/platform/datamonitor/datachange/datachangecontroller/getdatachange', {BH: f.BH.value}, 'out').then(function (d) {
			if (d && typeof d === 'object') {
				['XTXH', 'DXMC', 'DXBM', 'DXLX', 'PXH', 'ZT', 'ZDM', 'ZDZ'].forEach(function (k) {
					if (d[k] !== undefined && d[k] !== null) { f[k].value = d[k]; }
				});
			}
		});
	}
})();
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
