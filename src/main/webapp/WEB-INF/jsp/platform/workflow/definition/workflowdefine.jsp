<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程设计</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程设计</h2>
<textarea id="lcbh" hidden><c:out value="${lcbh}"/></textarea>
<p>流程编号：<c:out value="${lcbh}"/>
<a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowdefineList'/>">返回流程列表</a>
| <a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowdefintion?lcbh=${lcbh}'/>">基本信息</a>
| <a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowconfig?lcbh=${lcbh}'/>">配置</a></p>
<h3>步骤</h3>
<div id="steps"></div>
<h3>步骤关系（FBZBH → BZBH）</h3>
<div id="relations"></div>
<h3>新增步骤</h3>
<form onsubmit="return addStep(this)">
	步骤名称 <input name="BZMC"> 排序号 <input name="PXH" size="4" value="0"> 位置 X <input name="XZB" size="4" value="100"> Y <input name="YZB" size="4" value="100">
	宽 <input name="KD" size="4" value="100"> 高 <input name="GD" size="4" value="40"> <button>新增</button>
</form>
<h3>连线、删线、删步骤（改动后需保存）</h3>
<form onsubmit="return link(this, true)">
	从步骤编号 <input name="FBZBH"> 到步骤编号 <input name="BZBH"> <button>连线</button> <button type="button" onclick="link(this.form, false)">删线</button>
</form>
<form onsubmit="return dropStep(this.BZBH.value)">
	步骤编号 <input name="BZBH"> <button>删除步骤</button>
</form>
<h3>流程图数据（可直接修改）</h3>
<textarea id="model" rows="14" cols="120"></textarea><br>
<button type="button" onclick="load()">重新读取</button>
<button type="button" onclick="check()">检查</button>
<button type="button" onclick="save()">保存</button>
<script>
var LCBH = document.getElementById('lcbh').value, MODEL = {steps: [], relations: [], positions: []};
function model() { MODEL = JSON.parse(document.getElementById('model').value); return MODEL; }
function render() {
	document.getElementById('model').value = JSON.stringify(MODEL, null, 1);
	table('steps', (MODEL.steps || []).map(function (s) {
		return {BZBH: s.BZBH, BZMC: s.BZMC, PXH: s.PXH, SFYX: s.SFYX, CLRDYBH: s.CLRDYBH,
			'': {href: CTX + '/platform/workflow/definition/workflowdefinecontroller/workflowconfig?lcbh=' + encodeURIComponent(LCBH) + '&bzbh=' + encodeURIComponent(s.BZBH), text: '配置'}};
	}));
	table('relations', (MODEL.relations || []).map(function (r) {
		return {BH: r.BH, FBZBH: r.FBZBH, BZBH: r.BZBH, '': {href: CTX + '/platform/workflow/definition/workflowdefinecontroller/editworkflowstepline/' + encodeURIComponent(r.FBZBH) + '/' + encodeURIComponent(r.BZBH), text: '关系配置'}};
	}));
}
function load() { post('/platform/workflow/definition/workflowdefinecontroller/readWorkflow/' + encodeURIComponent(LCBH), {}, 'out', function (d) { MODEL = d; render(); }); }
/* 日期列与登记人列由服务端填写，不随流程图一并提交 */
function strip(rows) {
	return (rows || []).map(function (r) { var o = {}; for (var k in r) { if (['CJSJ', 'XGSJ', 'CJR', 'XGR'].indexOf(k) < 0) { o[k] = r[k]; } } return o; });
}
function save() {
	model();
	return post('/platform/workflow/definition/workflowdefinecontroller/saveWorkflow', {LCBH: LCBH, lcbh: LCBH, steps: strip(MODEL.steps), relations: strip(MODEL.relations), positions: strip(MODEL.positions)}, 'out');
}
function check() {
	model();
	return post('/platform/workflow/workflowConfigController/checkWorkflow', {LCBH: LCBH, steps: strip(MODEL.steps), relations: strip(MODEL.relations)}, 'out');
}
function addStep(form) {
	var f = formJson(form);
	return post('/platform/workflow/definition/workflowdefinecontroller/insertLcbz', {step: {LCBH: LCBH, BZMC: f.BZMC, PXH: f.PXH},
		position: {LCDYBH: LCBH, XZB: f.XZB, YZB: f.YZB, KD: f.KD, GD: f.GD}}, 'out', load);
}
function link(form, add) {
	model();
	var f = form.FBZBH.value, t = form.BZBH.value;
	MODEL.relations = (MODEL.relations || []).filter(function (r) { return !(r.FBZBH === f && r.BZBH === t); });
	if (add) { MODEL.relations.push({FBZBH: f, BZBH: t}); }
	render();
	return false;
}
function dropStep(id) {
	model();
	MODEL.steps = (MODEL.steps || []).filter(function (s) { return s.BZBH !== id; });
	MODEL.relations = (MODEL.relations || []).filter(function (r) { return r.FBZBH !== id && r.BZBH !== id; });
	MODEL.positions = (MODEL.positions || []).filter(function (p) { return p.BZBH !== id; });
	render();
	return false;
}
load();
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
