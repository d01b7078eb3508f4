<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤提醒设置</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>步骤提醒设置（流程 <c:out value="${param.lcbh}"/>，步骤 <c:out value="${param.bzbh}"/>）</h2>
<textarea id="bzbh" hidden><c:out value="${param.bzbh}"/></textarea>
<p>步骤的各项提醒（提前、超时、新任务、退回、撤回、结束）在步骤定义中以“是否提醒 + 通知设置编号”保存，通知设置在 T_WORKFLOW_TZCL 中。</p>
<form id="step" data-omit-empty onsubmit="return saveStep(this)">
	<p>提前提醒(1/0) <input name="SFTQTX" size="2"> 设置编号 <input name="TQTXFS"> 提前时间 <input name="TQSJ" size="4"> 单位 <input name="TQSJDW" size="8"></p>
	<p>超时提醒(1/0) <input name="CSSFTZ" size="2"> 设置编号 <input name="CSTZFS"> 超时时间 <input name="CSSJ" size="4"> 单位 <input name="CSSJDW" size="8"></p>
	<p>新任务提醒(1/0) <input name="XRWSFTZ" size="2"> 设置编号 <input name="XRWTZFS"></p>
	<p>退回提醒(1/0) <input name="THSFTZ" size="2"> 设置编号 <input name="THTZFS"></p>
	<p>撤回提醒(1/0) <input name="CHSFTZ" size="2"> 设置编号 <input name="CHTZFS"></p>
	<p>结束提醒(1/0) <input name="JSSFTZ" size="2"> 设置编号 <input name="JSTZFS"></p>
	<button>保存步骤提醒</button>
</form>
<h3>通知设置（T_WORKFLOW_TZCL）</h3>
<form id="tzcl" data-omit-empty onsubmit="return saveTzcl(this)">
	设置编号（空为新增） <input name="DYBH"> <button type="button" onclick="readTzcl(this.form.DYBH.value)">读取</button><br>
	通知时间 <input name="TZSJ" size="4"> 时间单位 <input name="TZSJDW" size="8"> 通知人 <input name="TZR"> 通知人类型 <input name="TZRLX" size="8">
	短信(1/0) <input name="SFDXTZ" size="2"> 即时消息(1/0) <input name="SFMQTZ" size="2"> 邮件(1/0) <input name="SFYJTZ" size="2"><br>
	通知内容 <input name="TZNR" size="80">
	<button>保存通知设置</button>
</form>
<script>
var BZBH = document.getElementById('bzbh').value;
function saveStep(form) {
	return post('/platform/workflow/workflowbzcontroller/dynaupdate', {dynaform: {table: 'T_WORKFLOW_LCBZDY', primaryColumn: 'BZBH', value: BZBH, primaryValue: BZBH, info: formJson(form)}}, 'out');
}
function readTzcl(id) {
	return post('/platform/workflow/workflowConfigController/readEntiy', {dynaform: {table: 'T_WORKFLOW_TZCL', primaryColumn: 'DYBH', value: id}}, 'out', function (d) { fill(document.getElementById('tzcl'), d); });
}
function saveTzcl(form) {
	return post('/platform/workflow/workflowConfigController/saveEntity', {dynaform: {table: 'T_WORKFLOW_TZCL', primaryColumn: 'DYBH', info: formJson(form),
		autoDateColumn: ['CJSJ', 'XGSJ'], autoUserNameColumn: ['CJR', 'XGR']}}, 'out');
}
post('/platform/workflow/workflowConfigController/readEntiy', {dynaform: {table: 'T_WORKFLOW_LCBZDY', primaryColumn: 'BZBH', value: BZBH}}, 'out', function (d) { fill(document.getElementById('step'), d); });
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
