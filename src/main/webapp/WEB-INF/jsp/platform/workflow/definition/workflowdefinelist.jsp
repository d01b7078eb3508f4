<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程定义</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程定义</h2>
<p><a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/toImport'/>">导入流程</a> | <a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowdefintion'/>">新建流程</a>
| <a href="<c:url value='/platform/workflow/listener/listenercontroller/listenermain'/>">监听程序</a>
| <a href="<c:url value='/platform/workflow/usergroup/usergroupcontroller/usergroupmain'/>">流程用户组</a>
| <a href="<c:url value='/platform/workflow/deleteflow/deleteflowcontroller/deleteflowmain'/>">删除流程实例</a>
| <a href="<c:url value='/platform/workflow/processorchanging/changingcontroller/changingmanager'/>">在办任务处理人</a></p>
<form data-url="/platform/workflow/definition/workflowdefinecontroller/queryWorkflowDefineList" onsubmit="return send(this, 'out', rows)">
	流程名称 <input name="LCMC"> 业务类型 <input name="YWLX"> 所属系统 <input name="SSXT">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<form id="sel" onsubmit="return false">
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>选</th><th>流程编号</th><th>流程名称</th><th>业务类型</th><th>所属系统</th><th>有效</th><th>排序</th><th></th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<p>选中的流程：
	<button type="button" onclick="return post('/platform/workflow/definition/workflowdefinecontroller/reload', {LCBH: chosen()}, 'out')">重新加载</button>
	<button type="button" onclick="var l = chosen(); return l.length &amp;&amp; go('/platform/workflow/definition/workflowdefinecontroller/exportDefinition/' + encodeURIComponent(l.join(',')))">导出</button>
	<button type="button" onclick="var l = chosen(); return l.length &amp;&amp; confirm('删除选中的流程定义及其实例？') &amp;&amp; post('/platform/workflow/definition/workflowdefinecontroller/delete', {LCBH: l}, 'out')">删除</button>
	<button type="button" onclick="return post('/platform/workflow/definition/workflowdefinecontroller/reload', {}, 'out')">重新加载全部流程</button>
</p>
</form>
<script>
function rows(d) {
	var p = CTX + '/platform/workflow/definition/workflowdefinecontroller/';
	document.getElementById('rows').innerHTML = (d.list || []).map(function (r) {
		var id = encodeURIComponent(r.LCBH);
		return '<tr><td><input type="checkbox" data-lcbh="' + esc(r.LCBH) + '"></td><td>' + esc(r.LCBH) + '</td><td>' + esc(r.LCMC) + '</td><td>' + esc(r.YWLX)
			+ '</td><td>' + esc(r.SSXT) + '</td><td>' + esc(r.SFYX) + '</td><td>' + esc(r.PXH) + '</td><td>'
			+ '<a href="' + p + 'workflowdefintion?lcbh=' + id + '">基本信息</a> <a href="' + p + 'toWorkflowDefine?lcbh=' + id + '">设计</a> '
			+ '<a href="' + p + 'workflowconfig?lcbh=' + id + '">配置</a></td></tr>';
	}).join('');
}
function chosen() {
	var l = [];
	Array.prototype.forEach.call(document.querySelectorAll('[data-lcbh]'), function (b) { if (b.checked) { l.push(b.getAttribute('data-lcbh')); } });
	return l;
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
