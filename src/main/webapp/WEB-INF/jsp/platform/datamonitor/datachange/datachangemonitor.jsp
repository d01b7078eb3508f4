<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>监控统计</title>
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
<h2>监控统计</h2>
<form data-url="/platform/datamonitor/datachange/datachangecontroller/getstatisticsdata" onsubmit="return send(this)">
	统计方式 <select name="way">
		<option value="SysChange">各系统数据变动</option>
		<option value="TopChange">变动量前5的监控对象</option>
		<option value="DataChanging">按日期的数据变动</option>
	</select>
	时间范围 <select name="dateType"><option value="">按下面的日期</option><option value="WEEK">近一周</option><option value="MONTH">近一月</option><option value="YEAR">近一年</option></select><br>
	开始日期 <input name="JLSJ_START" placeholder="yyyy-MM-dd"> 结束日期 <input name="JLSJ_END" placeholder="yyyy-MM-dd">
	系统序号(按日期统计时可填) <input name="XTXH">
	<button>统计</button>
</form>
<h3>某监控对象的记录</h3>
<form data-url="/platform/datamonitor/datachange/datachangecontroller/getDataChangeChartsData" onsubmit="return send(this)">
	编号 BH <input name="BH">
	时间范围 <select name="dateType"><option value="">按下面的日期</option><option value="WEEK">近一周</option><option value="MONTH">近一月</option><option value="YEAR">近一年</option></select>
	开始日期 <input name="JLSJ_START" placeholder="yyyy-MM-dd"> 结束日期 <input name="JLSJ_END" placeholder="yyyy-MM-dd">
	<button>查询</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
