<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>使用监听程序的流程</title>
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
<h2>使用监听程序 <c:out value="${JTCXBH}"/> 的流程</h2>
<form id="q" onsubmit="return query(this)">
	<input type="hidden" name="JTCXBH" value="<c:out value='${JTCXBH}'/>">
	流程名称 <input name="LCMC"> <button>查询</button>
</form>
<div id="flows"></div>
<h3>为流程加上该监听程序</h3>
<form onsubmit="return saveRow(this, 'T_WORKFLOW_YWLCJTCXDY', 'BH')">
	<input type="hidden" name="JTCXBH" value="<c:out value='${JTCXBH}'/>">
	流程编号 <input name="LCXH"> 排序号 <input name="PXH" size="4" value="0"> <button>加上</button>
</form>
<h3>取消</h3>
<form onsubmit="return deleteRow('T_WORKFLOW_YWLCJTCXDY', 'BH', this.BH.value)">
	对应关系编号 <input name="BH"> <button>取消</button>
</form>
<p><a href="<c:url value='/platform/workflow/listener/listenercontroller/listenermain'/>">返回监听程序</a></p>
<script>
/* 监听对应（T_WORKFLOW_YWLCJTCXDY）与流程定义联查，连接条件由 ListenerQueryCondition 加上 */
function query(form) {
	var f = formJson(form), conds = [{logic: 'AND', column: 'JT.JTCXBH', operate: '=', value: f.JTCXBH}];
	if (f.LCMC) { conds.push({logic: 'AND', column: 'LCDY.LCMC', operate: 'LIKE', value: '%' + f.LCMC + '%'}); }
	return post('/platform/common/dynamicFormController/getlist', {dynaform: {
		clazz: 'com.fenrito.platform.workflow.listener.dynaform.ListenerQueryCondition',
		query: [{tables: {T_WORKFLOW_YWLCJTCXDY: 'JT', T_WORKFLOW_YWLCDY: 'LCDY'},
			columns: ['JT.BH', 'JT.LCXH', 'LCDY.LCMC', 'JT.PXH'], conditions: conds}]}}, 'out', function (d) { table('flows', d); });
}
query(document.getElementById('q'));
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
