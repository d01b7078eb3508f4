<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>删除流程实例</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>删除流程实例</h2>
<form id="q" onsubmit="return query(this)">
	流程名称 <input name="LCMC"> 事项名称 <input name="B_DWMC"> 实例编号 <input name="BH">
	页码 <input name="pageNum" value="1" size="4"> 每页 <input name="pageSize" value="20" size="4">
	<button>查询</button>
</form>
<form onsubmit="return del(this)">
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>选</th><th>实例编号</th><th>流程</th><th>事项</th><th>发起人</th><th>开始时间</th><th>状态</th><th>期限</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<button>删除选中的流程实例</button>
</form>
<script>
/* 流程实例（T_WORKFLOW_GZLCSL）与流程定义（T_WORKFLOW_YWLCDY）联查，连接条件由 DeleteFlowQueryCondition 加上 */
function query(form) {
	var f = formJson(form), conds = [];
	if (f.LCMC) { conds.push({logic: 'AND', column: 'LCDY.LCMC', operate: 'LIKE', value: '%' + f.LCMC + '%'}); }
	if (f.B_DWMC) { conds.push({logic: 'AND', column: 'LCSL.B_DWMC', operate: 'LIKE', value: '%' + f.B_DWMC + '%'}); }
	if (f.BH) { conds.push({logic: 'AND', column: 'LCSL.BH', operate: '=', value: f.BH}); }
	var body = {pageNum: f.pageNum, pageSize: f.pageSize, dynaform: {
		clazz: 'com.fenrito.platform.workflow.deleteflow.dynaform.DeleteFlowQueryCondition',
		query: [{tables: {T_WORKFLOW_GZLCSL: 'LCSL', T_WORKFLOW_YWLCDY: 'LCDY'},
			columns: ['LCSL.BH', 'LCSL.LCLXBH', 'LCDY.LCMC', 'LCSL.B_DWMC', 'LCSL.SLR', 'LCSL.KSSJ', 'LCSL.ZT', 'LCSL.RWQX'],
			conditions: conds}],
		orderby: {'LCSL.KSSJ': 'DESC'}}};
	return post('/platform/common/dynamicFormController/getlist', body, 'out', function (d) {
		document.getElementById('rows').innerHTML = (d.list || []).map(function (r) {
			return '<tr><td><input type="checkbox" data-id="' + esc(r.BH) + '" data-def="' + esc(r.LCLXBH) + '"></td><td>' + esc(r.BH) + '</td><td>' + esc(r.LCMC)
				+ '</td><td>' + esc(r.B_DWMC) + '</td><td>' + esc(r.SLR) + '</td><td>' + esc(r.KSSJ) + '</td><td>' + esc(r.ZT) + '</td><td>' + esc(r.RWQX) + '</td></tr>';
		}).join('');
	});
}
function del(form) {
	var list = [];
	Array.prototype.forEach.call(form.querySelectorAll('[data-id]'), function (b) {
		if (b.checked) { list.push({workflowId: b.getAttribute('data-id'), workflowDefId: b.getAttribute('data-def')}); }
	});
	if (!list.length || !confirm('删除选中的 ' + list.length + ' 个流程实例？')) { return false; }
	return post('/platform/workflow/deleteflow/deleteflowcontroller/deleteflowinstance', {delEntity: list}, 'out', function () { query(document.getElementById('q')); });
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
