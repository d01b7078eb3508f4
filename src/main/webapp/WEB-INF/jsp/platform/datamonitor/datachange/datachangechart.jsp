<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>监控对象记录</title>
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
<h2>监控对象记录</h2>
<form id="chartForm" data-url="/platform/datamonitor/datachange/datachangecontroller/getDataChangeChartsData" onsubmit="return send(this)">
	编号 BH <input name="BH" value="${fn:escapeXml(BH)}" readonly>
	时间范围 <select name="dateType"><option value="MONTH">近一月</option><option value="WEEK">近一周</option><option value="YEAR">近一年</option><option value="">按下面的日期</option></select>
	开始日期 <input name="JLSJ_START" placeholder="yyyy-MM-dd"> 结束日期 <input name="JLSJ_END" placeholder="yyyy-MM-dd">
	<button>查询</button>
</form>
<table border="1" id="records"><thead><tr><th>记录日期</th><th>当前数量</th><th>变化</th><th>新增</th><th>更新</th><th>删除</th></tr></thead><tbody></tbody></table>
<script>
(function () {
	var f = document.getElementById('chartForm');
	f.onsubmit = function () {
		post(f.getAttribute('data-url'), formData(f), 'out').then(function (rows) {
			var tb = document.querySelector('#records tbody');
			tb.innerHTML = '';
			(Array.isArray(rows) ? rows : []).forEach(function (r) {
				var tr = document.createElement('tr');
				['JLRQ', 'DQSL', 'BCBH', 'BCXZSL', 'BCGXSL', 'BCSCSL'].forEach(function (k) {
					var td = document.createElement('td');
					td.textContent = (r[k] === undefined || r[k] === null) ? '' : r[k];
					tr.appendChild(td);
				});
				tb.appendChild(tr);
			});
		});
		return false;
	};
	if (f.BH.value) { f.onsubmit(); }
})();
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
