<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>由用户组生成自由流程角色</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>由用户组生成自由流程角色</h2>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryusergroups" onsubmit="return send(this, 'out', groups)">
	用户组名称 <input name="YHZMC"> 有效(1/0) <input name="SFYX" size="2">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="50" size="4">
	<button>查询</button>
</form>
<form id="sync" onsubmit="return syncGroups(this)">
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>选</th><th>编号</th><th>用户组名称</th><th>说明</th><th>有效</th><th>排序</th><th>用户</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<button>为选中的用户组生成角色</button>
</form>
<script>
var GROUPS = [];
function groups(d) {
	GROUPS = d.list || [];
	document.getElementById('rows').innerHTML = GROUPS.map(function (g, i) {
		return '<tr><td><input type="checkbox" name="g" value="' + i + '"></td><td>' + esc(g.BH) + '</td><td>' + esc(g.YHZMC) + '</td><td>' + esc(g.YHZMS)
			+ '</td><td>' + esc(g.SFYX) + '</td><td>' + esc(g.PXH) + '</td><td>' + esc(g.YHMC) + '</td></tr>';
	}).join('');
}
function syncGroups(form) {
	var chosen = [];
	for (var i = 0; i < form.elements.length; i++) {
		if (form.elements[i].name === 'g' && form.elements[i].checked) { chosen.push(GROUPS[parseInt(form.elements[i].value, 10)]); }
	}
	return post('/platform/freeflow/freeflowconfigcontroller/syncworkflowyhztoroles', {YHZS: chosen}, 'out');
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
