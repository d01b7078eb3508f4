<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程监听程序</title>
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
<h2>流程监听程序</h2>
<form data-url="/platform/workflow/workflowConfigController/queryYwlcjtcxList" onsubmit="return send(this, 'out', rows)">
	名称 <input name="JTCXMC"> 页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>编号</th><th>名称</th><th>实现类</th><th>拼音简写</th><th>备注</th><th></th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<h3>新增或修改监听程序</h3>
<form data-omit-empty onsubmit="return saveRow(this, 'T_WORKFLOW_LCJTCX', 'JTCXBH')">
	编号（空为新增） <input name="JTCXBH"> 名称 <input name="JTCXMC"> 实现类 <input name="SXL" size="50"> 拼音简写 <input name="PYJX"> 备注 <input name="BZ">
	<button>保存</button>
</form>
<h3>删除监听程序</h3>
<form onsubmit="return deleteRow('T_WORKFLOW_LCJTCX', 'JTCXBH', this.JTCXBH.value)">
	编号 <input name="JTCXBH"> <button>删除</button>
</form>
<h3>按流程选择监听程序</h3>
<form onsubmit="return go('/platform/workflow/listener/listenercontroller/listenerSelect/' + encodeURIComponent(this.lcbh.value))">
	流程编号 <input name="lcbh"> <button>打开</button>
</form>
<script>
function rows(d) {
	document.getElementById('rows').innerHTML = (d.list || []).map(function (r) {
		return '<tr><td>' + esc(r.JTCXBH) + '</td><td>' + esc(r.JTCXMC) + '</td><td>' + esc(r.SXL) + '</td><td>' + esc(r.PYJX) + '</td><td>' + esc(r.BZ)
			+ '</td><td><a href="' + CTX + '/platform/workflow/listener/listenercontroller/workflowlist/' + encodeURIComponent(r.JTCXBH) + '">使用的流程</a></td></tr>';
	}).join('');
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
