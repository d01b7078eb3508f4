<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>删除自由流程实例</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>删除自由流程实例</h2>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowinstances" onsubmit="return send(this, 'out', rows)">
	事项名称 <input name="RWMC"> 流程类型编号 <input name="LCLXBH"> 状态 <input name="ZT">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<form id="del" data-url="/platform/freeflow/freeflowcontroller/deletefreeflowlcsl" onsubmit="return confirm('删除选中的流程实例？') &amp;&amp; send(this)">
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>选</th><th>实例编号</th><th>流程</th><th>事项</th><th>发起人</th><th>开始时间</th><th>状态</th><th>期限</th><th>办结时间</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
	<p>或直接填实例编号（逗号分隔） <input name="BHS" size="50"></p>
	<p><label><input type="checkbox" name="isDelBusiness" value="true">同时删除业务数据</label><input type="hidden" name="isDelBusiness" value=""></p>
	<button>删除</button>
</form>
<script>
function rows(d) {
	document.getElementById('rows').innerHTML = (d.list || []).map(function (r) {
		return '<tr><td><input type="checkbox" name="BHS" value="' + esc(r.BH) + '"></td><td>' + esc(r.BH) + '</td><td>' + esc(r.LCMC) + '</td><td>' + esc(r.RWMC)
			+ '</td><td>' + esc(r.SLRMC || r.SLR) + '</td><td>' + esc(r.KSSJ) + '</td><td>' + esc(r.ZT) + '</td><td>' + esc(r.RWQX) + '</td><td>' + esc(r.BJSJ) + '</td></tr>';
	}).join('');
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
