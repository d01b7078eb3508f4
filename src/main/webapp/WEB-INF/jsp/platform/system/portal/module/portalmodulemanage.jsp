<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>门户模块管理</title>
<script>
/* 页面以 JSON 方式调用控制器：表单字段组成请求体(data-type="int" 为整数、"json" 为 JSON 值)，附带当前 token，结果显示在 pre 中 */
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
<h2>门户模块管理</h2>
<h3>查询模块</h3>
<form data-url="/platform/system/portal/module/portalmodulecontroller/findportalmodule" onsubmit="return send(this)">
	页码 <input name="pageNum" data-type="int" value="1" size="3">
	每页 <input name="pageSize" data-type="int" value="10" size="3">
	模块标题 <input name="STMKBT">
	<button>分页查询</button>
</form>
<form data-url="/platform/system/portal/module/portalmodulecontroller/findportalmodules" onsubmit="return send(this)">
	模块标题 <input name="STMKBT"> <button>查询全部</button>
</form>

<h3>新增 / 修改模块</h3>
<form id="moduleForm" data-url="/platform/system/portal/module/portalmodulecontroller/addportalmodule" onsubmit="return send(this)">
	序号 XH(修改时填) <input name="XH"><br>
	模块标题 <input name="STMKBT">
	链接地址 <input name="STMKLJ" size="40">
	高度 <input name="STMKGD" data-type="int" size="4">
	排序号 <input name="PXH" data-type="int" size="4">
	是否有效 <select name="SFYX"><option value="1">有效</option><option value="0">无效</option></select><br>
	备注 <input name="BZ" size="40">
	<button onclick="this.form.setAttribute('data-url', '/platform/system/portal/module/portalmodulecontroller/addportalmodule')">新增</button>
	<button onclick="this.form.setAttribute('data-url', '/platform/system/portal/module/portalmodulecontroller/updateportalmodule')">修改</button>
</form>

<h3>删除模块</h3>
<form data-url="/platform/system/portal/module/portalmodulecontroller/deleteportalmodule" onsubmit="return send(this)">
	序号 XH <input name="XH"> <button>删除</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
