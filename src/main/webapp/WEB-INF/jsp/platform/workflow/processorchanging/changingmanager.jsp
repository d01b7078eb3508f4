<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>在办任务处理人</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>在办任务处理人</h2>
<form data-url="/platform/workflow/processorchanging/changingcontroller/getworkflowtypelist" onsubmit="return send(this, 'out', types)">
	<button>读取流程类型和步骤</button>
</form>
<div id="types"></div>
<h3>在办任务</h3>
<form data-url="/platform/workflow/processorchanging/changingcontroller/queryTaskList" onsubmit="return list(this, 'tasks')">
	事项名称 <input name="B_DWMC"> 流程类型编号 <input name="LCLXBH"> 步骤定义编号 <input name="BZDYBH"> 处理人编号 <input name="CLR"> 流程实例编号 <input name="LCSLBH">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<div id="tasks"></div>
<h3>变更处理人</h3>
<form onsubmit="return post('/platform/common/dynamicFormController/update', {dynaform: {table: 'T_WORKFLOW_DQBZ', primaryColumn: 'BZBH', value: this.BZBH.value, info: {CLR: this.CLR.value}}}, 'out')">
	步骤编号 <input name="BZBH"> 新处理人编号 <input name="CLR"> <button>变更</button>
</form>
<script>
function types(d) {
	document.getElementById('types').innerHTML = '<h4>流程类型</h4><div id="t1"></div><h4>步骤</h4><div id="t2"></div>';
	table('t1', d.lstDefinition);
	table('t2', (d.lstLcbzdy || []).map(function (s) { return {LCBH: s.LCBH, BZBH: s.BZBH, BZMC: s.BZMC}; }));
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
