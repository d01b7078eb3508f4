<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程定义</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程定义</h2>
<p><a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/tofreeflowdefine/0'/>">新建流程</a>
| <a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/freeflowrolelist'/>">流程角色</a>
| <a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/usergrouplist'/>">用户组转角色</a>
| <a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/deleteinstance'/>">删除流程实例</a></p>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflows" onsubmit="return send(this, 'out', rows)">
	流程名称 <input name="LCMC"> 有效(1/0) <input name="SFYX" size="2"> 所属系统 <input name="SSXT">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>流程编号</th><th>流程名称</th><th>模块</th><th>实现类</th><th>业务主表</th><th>所属系统</th><th>有效</th><th>排序</th><th></th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflow" onsubmit="return confirm('删除该流程定义？') &amp;&amp; send(this)">
	删除流程定义：流程编号 <input name="LCBH"> <button>删除</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/reloadfreeflow" onsubmit="return send(this)">
	重新加载缓存：流程编号（逗号分隔，空为全部） <input name="LCBH"> <button>加载</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryallssxt" onsubmit="return send(this)"><button>所有所属系统</button></form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowtypes" data-omit-empty onsubmit="return send(this)">
	某系统的有效流程类型：所属系统（空为本系统） <input name="SSXT"> <button>查询</button>
</form>
<script>
function rows(d) {
	var html = '';
	(d.list || []).forEach(function (r) {
		html += '<tr><td>' + esc(r.LCBH) + '</td><td>' + esc(r.LCMC) + '</td><td>' + esc(r.LCMK) + '</td><td>' + esc(r.LCSXL)
			+ '</td><td>' + esc(r.YWZB) + '</td><td>' + esc(r.SSXT) + '</td><td>' + esc(r.SFYX) + '</td><td>' + esc(r.PXH)
			+ '</td><td><a href="' + CTX + '/platform/freeflow/freeflowconfigcontroller/tofreeflowdefine/' + encodeURIComponent(r.LCBH) + '">配置</a></td></tr>';
	});
	document.getElementById('rows').innerHTML = html;
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
