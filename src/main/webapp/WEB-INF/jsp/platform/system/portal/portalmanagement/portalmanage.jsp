<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>门户管理</title>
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
<h2>门户管理</h2>
<h3>查询门户</h3>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/findportal" onsubmit="return send(this)">
	页码 <input name="pageNum" data-type="int" value="1" size="3">
	每页 <input name="pageSize" data-type="int" value="10" size="3">
	门户名称 <input name="MHMC">
	<button>查询</button>
</form>

<h3>新增 / 修改门户</h3>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/addportal" onsubmit="return send(this)">
	序号 XH(修改时填) <input name="XH"><br>
	门户名称 <input name="MHMC">
	可见角色编号 JSBH(空为所有人) <input name="JSBH">
	排序号 <input name="PXH" data-type="int" size="4">
	是否有效 <select name="SFYX"><option value="1">有效</option><option value="0">无效</option></select>
	备注 <input name="BZ" size="30">
	<button onclick="this.form.setAttribute('data-url', '/platform/system/portal/portalmanagement/portalcontroller/addportal')">新增</button>
	<button onclick="this.form.setAttribute('data-url', '/platform/system/portal/portalmanagement/portalcontroller/updateportal')">修改</button>
</form>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/deleteportal" onsubmit="return send(this)">
	序号 XH <input name="XH"> <button>删除门户</button>
</form>

<h3>门户包含的模块</h3>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/findportalandmodulerel" onsubmit="return send(this)">
	门户序号 MHXH <input name="MHXH"> <button>查询</button>
</form>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/saveportalandmodulerel" onsubmit="return send(this)">
	门户序号 MHXH <input name="MHXH"><br>
	模块(JSON 数组，如 [{"STMKXH":"模块序号"}]) <input name="modules" data-type="json" size="60" value='[]'>
	<button>保存门户的模块</button>
</form>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/updateportalandmodulerel" onsubmit="return send(this)">
	显示的关系(JSON，如 [{"XH":"关系序号","SFXSMK":1,"STMKHZB":1,"STMKZZB":1}]) <input name="displayModules" data-type="json" size="60" value='[]'><br>
	隐藏的关系(JSON，如 [{"XH":"关系序号","SFXSMK":0}]) <input name="hiddenModules" data-type="json" size="60" value='[]'>
	<button>更新关系</button>
</form>

<h3>我的门户</h3>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/finduserportal" onsubmit="return send(this)">
	<button>查询我的门户</button>
</form>
<form data-url="/platform/system/portal/portalmanagement/portalcontroller/saveuserportal" onsubmit="return send(this)">
	门户序号 MHXH <input name="MHXH"><br>
	显示的模块(JSON，如 [{"STMKXH":"模块序号","STMKHZB":1,"STMKZZB":1}]) <input name="displayModules" data-type="json" size="60" value='[]'><br>
	隐藏的模块(JSON，如 [{"STMKXH":"模块序号"}]) <input name="hiddenModules" data-type="json" size="60" value='[]'>
	<button>保存我的门户</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
