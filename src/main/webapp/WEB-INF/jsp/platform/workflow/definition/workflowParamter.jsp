<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程变量</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程变量</h2>
<form id="q" onsubmit="return query(this)">
	流程编号 <input name="lcbh" value="<c:out value='${param.lcbh}'/>"> <button>查询</button>
</form>
<div id="vars"></div>
<h3>新增或修改变量（T_WORKFLOW_LCBLDY）</h3>
<form data-omit-empty onsubmit="return post('/platform/workflow/workflowConfigController/saveEntity', {dynaform: {table: 'T_WORKFLOW_LCBLDY', primaryColumn: 'BLDYBH', info: formJson(this), autoDateColumn: ['CJSJ', 'XGSJ'], autoUserNameColumn: ['CJR', 'XGR']}}, 'out', function () { query(document.getElementById('q')); })">
	变量编号（空为新增） <input name="BLDYBH"> 流程编号 <input name="LCDYBH" value="<c:out value='${param.lcbh}'/>">
	变量名 <input name="BLM"> 说明 <input name="BLMS"> 数据类型 <input name="SJLX"> 备注 <input name="BZ"> <button>保存</button>
</form>
<h3>删除变量</h3>
<form onsubmit="return post('/platform/workflow/workflowConfigController/deleteEntiy', {dynaform: {table: 'T_WORKFLOW_LCBLDY', primaryColumn: 'BLDYBH', value: this.BLDYBH.value}}, 'out', function () { query(document.getElementById('q')); })">
	变量编号 <input name="BLDYBH"> <button>删除</button>
</form>
<script>
function query(form) {
	return post('/platform/common/dynamicFormController/getlist', {dynaform: {query: [{tables: {T_WORKFLOW_LCBLDY: 'BL'},
		columns: ['BL.BLDYBH', 'BL.LCDYBH', 'BL.BLM', 'BL.BLMS', 'BL.SJLX', 'BL.BZ'],
		conditions: [{logic: 'AND', column: 'BL.LCDYBH', operate: '=', value: form.lcbh.value}]}]}}, 'out', function (d) { table('vars', d); });
}
if (document.getElementById('q').lcbh.value) { query(document.getElementById('q')); }
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
