<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程办理图</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程办理图</h2>
<p>流程 <c:out value="${workflowDefName}"/>（<c:out value="${lcbh}"/>），事项 <c:out value="${workflowName}"/>，实例 <c:out value="${lcslbh}"/>
<a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${lcslbh}/0'/>">办理过程</a></p>
<form id="q" data-url="/platform/workflow/definition/workflowdefinecontroller/readworkflowstepinfo/<c:out value='${lcbh}'/>/<c:out value='${lcslbh}'/>" onsubmit="return send(this, 'out', draw)">
	<button>刷新</button>
</form>
<h3>步骤（stepStatus 为办理状态）</h3>
<div id="steps"></div>
<h3>步骤关系（relationsStatus 为已经过的路径）</h3>
<div id="relations"></div>
<h3>退回路径</h3>
<div id="back"></div>
<script>
function draw(d) {
	table('steps', (d.steps || []).map(function (s) { return {BZBH: s.BZBH, BZMC: s.BZMC, stepStatus: s.stepStatus, stepInfo: s.stepInfo}; }));
	table('relations', d.relations);
	table('back', d.relations_temp);
}
send(document.getElementById('q'), 'out', draw);
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
