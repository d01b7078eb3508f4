<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>定时任务管理</title>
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
<h2>定时任务管理</h2>
<p><a href="${pageContext.request.contextPath}/platform/system/jobcontroller/toquarzcron">cron 表达式设置</a></p>

<h3>查询任务</h3>
<form data-url="/platform/system/jobcontroller/queryjobbycondition" onsubmit="return send(this)">
	页码 <input name="pageNum" data-type="int" value="1" size="3">
	每页 <input name="pageSize" data-type="int" value="10" size="3">
	任务名称 <input name="JOB_REAL_NAME">
	是否启用 <select name="IS_ACTIVE"><option value="">全部</option><option value="1">启用</option><option value="0">停用</option></select>
	<button>查询</button>
</form>
<form data-url="/platform/system/jobcontroller/queryjobbykey" onsubmit="return send(this)">
	任务名 JOB_NAME <input name="JOB_NAME"> 任务组 <input name="GROUP_NAME" value="FENRITO_GROUP">
	<button>按主键查询</button>
</form>

<h3>新增任务</h3>
<form data-url="/platform/system/jobcontroller/addjob" onsubmit="return send(this)">
	任务名称 <input name="JOB_REAL_NAME">
	实现类 <input name="JOB_CLASS_NAME" size="60" value="com.fenrito.platform.system.job.jobs.PlatformMoitorJob"><br>
	cron <input name="CRON" value="0/10 * * * * ?">
	描述 <input name="JOB_DESC" size="40">
	<input type="hidden" name="CREATE_USER" value="${fn:escapeXml(sessionScope.SESSION_USER.yhid)}">
	<button>新增</button>
</form>

<h3>启动 / 停止 / 修改任务</h3>
<form id="jobForm" data-url="/platform/system/jobcontroller/startjob" onsubmit="return send(this)">
	任务名 JOB_NAME <input name="JOB_NAME"> 任务组 <input name="GROUP_NAME" value="FENRITO_GROUP">
	任务名称 <input name="JOB_REAL_NAME"><br>
	实现类 <input name="JOB_CLASS_NAME" size="60" value="com.fenrito.platform.system.job.jobs.PlatformMoitorJob">
	cron <input name="CRON" value="0/10 * * * * ?"><br>
	描述 <input name="JOB_DESC" size="40">
	是否启用(修改时) <select name="IS_ACTIVE"><option value="0">停用</option><option value="1">启用</option></select>
	<input type="hidden" name="ACTION_USER" value="${fn:escapeXml(sessionScope.SESSION_USER.yhid)}">
	<input type="hidden" name="UPDATE_USER" value="${fn:escapeXml(sessionScope.SESSION_USER.yhid)}"><br>
	<button onclick="this.form.setAttribute('data-url', '/platform/system/jobcontroller/startjob')">启动</button>
	<button onclick="this.form.setAttribute('data-url', '/platform/system/jobcontroller/stopjob')">停止</button>
	<button onclick="this.form.setAttribute('data-url', '/platform/system/jobcontroller/updatejob')">修改</button>
</form>

<h3>删除任务</h3>
<form data-url="/platform/system/jobcontroller/deletejob" onsubmit="return send(this)">
	各列表按同一顺序、长度相同(JSON 数组)<br>
	任务名 XHList <input name="XHList" data-type="json" size="40" value='[""]'><br>
	任务组 GroupList <input name="GroupList" data-type="json" size="40" value='["FENRITO_GROUP"]'><br>
	任务名称 RealNameList <input name="RealNameList" data-type="json" size="40" value='[""]'><br>
	实现类 ClassNameList <input name="ClassNameList" data-type="json" size="60" value='["com.fenrito.platform.system.job.jobs.PlatformMoitorJob"]'><br>
	<button>删除</button>
</form>

<h3>测试任务(执行一次) / 校验 cron</h3>
<form data-url="/platform/system/jobcontroller/testjob" onsubmit="return send(this)">
	实现类 <input name="JOB_CLASS_NAME" size="60" value="com.fenrito.platform.system.job.jobs.PlatformMoitorJob">
	<button>测试</button>
</form>
<form data-url="/platform/system/jobcontroller/cronvalidate" onsubmit="return send(this)">
	cron <input name="CRON" value="0/10 * * * * ?"> <button>校验</button>
</form>

<h3>运行日志 / 操作日志</h3>
<form data-url="/platform/system/jobcontroller/getjobrundetail" onsubmit="return send(this)">
	页码 <input name="pageNum" data-type="int" value="1" size="3">
	每页 <input name="pageSize" data-type="int" value="10" size="3">
	任务名 <input name="JOB_NAME">
	开始日期 <input name="BEGINDATE" placeholder="yyyy-MM-dd"> 结束日期 <input name="ENDDATE" placeholder="yyyy-MM-dd">
	<button>运行日志</button>
</form>
<form data-url="/platform/system/jobcontroller/getjobmanagedetail" onsubmit="return send(this)">
	页码 <input name="pageNum" data-type="int" value="1" size="3">
	每页 <input name="pageSize" data-type="int" value="10" size="3">
	任务名 <input name="ACTION_JOB">
	开始日期 <input name="MBEGINDATE" placeholder="yyyy-MM-dd"> 结束日期 <input name="MENDDATE" placeholder="yyyy-MM-dd">
	<button>操作日志</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
