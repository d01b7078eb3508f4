<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程提醒设置</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程提醒设置（流程 <c:out value="${param.lcbh}"/>）</h2>
<textarea id="lcbh" hidden><c:out value="${param.lcbh}"/></textarea>
<p>提前提醒与超期提醒各对应一条通知设置（T_WORKFLOW_TZCL）；流程定义的 TQTXFS、CSTXFS 指向它们。</p>
<form id="def" data-omit-empty onsubmit="return false">
	提前提醒(1/0) <input name="SFTQTX" size="2"> 提醒设置编号 <input name="TQTXFS" readonly>
	超期提醒(1/0) <input name="SFCSTX" size="2"> 提醒设置编号 <input name="CSTXFS" readonly>
</form>
<h3>提前提醒</h3>
<form id="before" data-omit-empty onsubmit="return false"><input type="hidden" name="DYBH">
	通知时间 <input name="TZSJ" size="4"> 时间单位 <input name="TZSJDW" size="8"> 通知人 <input name="TZR"> 通知人类型 <input name="TZRLX" size="8">
	短信(1/0) <input name="SFDXTZ" size="2"> 即时消息(1/0) <input name="SFMQTZ" size="2"> 邮件(1/0) <input name="SFYJTZ" size="2"><br>
	通知内容 <input name="TZNR" size="80">
</form>
<h3>超期提醒</h3>
<form id="after" data-omit-empty onsubmit="return false"><input type="hidden" name="DYBH">
	通知时间 <input name="TZSJ" size="4"> 时间单位 <input name="TZSJDW" size="8"> 通知人 <input name="TZR"> 通知人类型 <input name="TZRLX" size="8">
	短信(1/0) <input name="SFDXTZ" size="2"> 即时消息(1/0) <input name="SFMQTZ" size="2"> 邮件(1/0) <input name="SFYJTZ" size="2"><br>
	通知内容 <input name="TZNR" size="80">
</form>
<p><button type="button" onclick="save()">保存</button> <button type="button" onclick="load()">重新读取</button></p>
<script>
var LCBH = document.getElementById('lcbh').value;
function el(id) { return document.getElementById(id); }
function readTzcl(id, form) {
	if (id) { post('/platform/workflow/workflowConfigController/readEntiy', {dynaform: {table: 'T_WORKFLOW_TZCL', primaryColumn: 'DYBH', value: id}}, 'out', function (d) { fill(el(form), d); }); }
}
function load() {
	post('/platform/workflow/workflowConfigController/readEntiy', {dynaform: {table: 'T_WORKFLOW_YWLCDY', primaryColumn: 'LCBH', value: LCBH}}, 'out', function (d) {
		fill(el('def'), d);
		readTzcl(d && d.TQTXFS, 'before');
		readTzcl(d && d.CSTXFS, 'after');
	});
}
function save() {
	var def = formJson(el('def'));
	def.LCBH = LCBH;
	delete def.TQTXFS; delete def.CSTXFS;
	var body = {definition: def};
	if (def.SFTQTX === '1') { body.beforeInfo = formJson(el('before')); }
	if (def.SFCSTX === '1') { body.afterInfo = formJson(el('after')); }
	return post('/platform/workflow/workflowConfigController/saveNoticeSetEntitys', body, 'out', load);
}
load();
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
