<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据监控主题</title>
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
<h2>数据监控主题</h2>
<form data-url="/platform/datamonitor/subject/subjectcontroller/findsubjectpaging" onsubmit="return send(this)">
	页码 <input name="pageNum" data-type="int" value="1" size="3">
	每页 <input name="pageSize" data-type="int" value="10" size="3">
	主题名称 <input name="ZTMC">
	<button>查询</button>
</form>
<h3>保存主题</h3>
<form data-url="/platform/datamonitor/subject/subjectcontroller/savesubjectbatch" onsubmit="return send(this)">
	新增(JSON 数组，如 [{"ZTMC":"主题","PXH":1}]) <input name="addSubjects" data-type="json" size="60" value='[]'><br>
	修改(JSON 数组，如 [{"XH":"序号","ZTMC":"主题"}]) <input name="updateSubjects" data-type="json" size="60" value='[]'>
	<button>保存</button>
</form>
<h3>删除主题</h3>
<form data-url="/platform/datamonitor/subject/subjectcontroller/deletesubjectbatch" onsubmit="return send(this)">
	主题序号(JSON 数组) <input name="subjectXhs" data-type="json" size="60" value='[]'>
	<button>删除</button>
</form>
<h3>主题包含的监控对象</h3>
<form onsubmit="location.href = ctx + '/platform/datamonitor/subject/subjectcontroller/subjectmonitorobjselect/' + encodeURIComponent(this.XH.value); return false;">
	主题序号 <input name="XH"> <button>选择监控对象</button>
</form>
<p><button onclick="post('/platform/datamonitor/subject/subjectcontroller/findsubjecttotal', {}, 'out')">各主题数据总量</button></p>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
