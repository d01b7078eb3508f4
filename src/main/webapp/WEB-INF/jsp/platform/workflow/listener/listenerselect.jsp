<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程的监听程序</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
<script>
/* 通用行保存 / 删除（workflowConfigController 的 saveEntity、deleteEntiy）：表单字段为行的列 */
function saveRow(form, table, pk) {
	var info = formJson(form);
	return post('/platform/workflow/workflowConfigController/saveEntity', {dynaform: {table: table, primaryColumn: pk, info: info,
		autoDateColumn: ['CJSJ', 'XGSJ'], autoUserNameColumn: ['CJR', 'XGR']}}, 'out');
}
function deleteRow(table, pk, value) {
	return post('/platform/workflow/workflowConfigController/deleteEntiy', {dynaform: {table: table, primaryColumn: pk, value: value}}, 'out');
}
</script>
</head>
<body>
<h2>流程 <c:out value="${lcbh}"/> 的监听程序</h2>
<form id="q" onsubmit="return query(this)">
	<input type="hidden" name="lcbh" value="<c:out value='${lcbh}'/>">
	<button>刷新</button>
</form>
<h3>已选的监听程序</h3>
<div id="selected"></div>
<h3>全部监听程序</h3>
<form data-url="/platform/workflow/workflowConfigController/queryYwlcjtcxList" onsubmit="return list(this, 'all')">
	名称 <input name="JTCXMC"> <input type="hidden" name="pageNum" data-type="int" value="1"> 每页 <input name="pageSize" data-type="int" value="50" size="4">
	<button>查询</button>
</form>
<div id="all"></div>
<h3>选用</h3>
<form onsubmit="return saveRow(this, 'T_WORKFLOW_YWLCJTCXDY', 'BH')">
	<input type="hidden" name="LCXH" value="<c:out value='${lcbh}'/>">
	监听程序编号 <input name="JTCXBH"> 排序号 <input name="PXH" size="4" value="0"> <button>选用</button>
</form>
<script>
/* 已选：监听程序中编号在该流程对应关系里的（子查询 $sql_jtcxbh 由 ListenerSelectCondition 给出） */
function query(form) {
	return post('/platform/common/dynamicFormController/getlist', {lcbh: form.lcbh.value, dynaform: {
		clazz: 'com.fenrito.platform.workflow.listener.dynaform.ListenerSelectCondition',
		query: [{tables: {T_WORKFLOW_LCJTCX: 'LC'}, columns: ['LC.JTCXBH', 'LC.JTCXMC', 'LC.SXL'],
			conditions: [{logic: 'AND', column: 'LC.JTCXBH', operate: 'IN', value: '$sql_jtcxbh'}]}]}}, 'out', function (d) { table('selected', d); });
}
query(document.getElementById('q'));
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
