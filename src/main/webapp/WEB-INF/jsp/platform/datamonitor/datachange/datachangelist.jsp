<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>监控对象</title>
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
<h2>监控对象</h2>
<p>
	<a href="${pageContext.request.contextPath}/platform/datamonitor/datachange/datachangecontroller/select">从系统中选择要监控的表</a> |
	<a href="${pageContext.request.contextPath}/platform/datamonitor/datachange/datachangecontroller/edit">新增监控对象</a> |
	<a href="${pageContext.request.contextPath}/platform/datamonitor/datachange/datachangecontroller/monitor">监控统计</a>
</p>
<h3>查询</h3>
<form data-url="/platform/datamonitor/datachange/datachangecontroller/querydatachanges" onsubmit="return send(this)">
	页码 <input name="pageNum" data-type="int" value="1" size="3">
	每页 <input name="pageSize" data-type="int" value="10" size="3">
	标识或名称 <input name="DXMC">
	系统序号 <input name="XTXH">
	状态 <select name="ZT"><option value="">全部</option><option value="1">运行中</option><option value="0">已停止</option></select><br>
	排序(JSON，如 [{"field":"DXMC","direction":"asc"}]) <input name="order" data-type="json" size="50" value='[]'>
	<button>查询</button>
</form>
<h3>查看 / 修改 / 图表</h3>
<form onsubmit="location.href = ctx + '/platform/datamonitor/datachange/datachangecontroller/' + this.page.value + '?BH=' + encodeURIComponent(this.BH.value) + (this.page.value === 'edit' &amp;&amp; this.readonly.checked ? '&amp;readonly=true' : ''); return false;">
	编号 BH <input name="BH">
	<select name="page"><option value="edit">编辑页</option><option value="chart">图表页</option></select>
	<label><input type="checkbox" name="readonly"> 只读</label>
	<button>打开</button>
</form>
<h3>批量保存 / 删除</h3>
<form data-url="/platform/datamonitor/datachange/datachangecontroller/savedatachangebatch" onsubmit="return send(this)">
	监控对象(JSON 数组，如 [{"BH":"编号","ZT":"0"}]) <input name="models" data-type="json" size="60" value='[]'>
	<button>批量保存</button>
</form>
<form data-url="/platform/datamonitor/datachange/datachangecontroller/deletedatachange" onsubmit="return send(this)">
	删除的监控对象(JSON 数组，如 [{"BH":"编号"}]) <input name="models" data-type="json" size="60" value='[]'>
	<button>删除</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
