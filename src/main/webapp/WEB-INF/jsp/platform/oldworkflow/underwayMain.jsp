<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>待办事项</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>待办事项</h2>
<p><a href="<c:url value='/platform/workflowpagecontroller/starttask'/>">发起事项</a>
| <a href="<c:url value='/platform/workflowpagecontroller/begintasks'/>">我发起的事项</a></p>
<form method="get" action="<c:url value="/ajax"/>" target="result">
	<input type="hidden" name="className" value="com.fenrito.platform.workflow.service.WorkflowService">
	<input type="hidden" name="methodName" value="queryUnderwayWorkflow">
	任务编号或名称 <input name="RWXX"> 流程类型编号 <input name="LCLXBH">
	期限 <select name="status"><option value="">全部</option><option value="ZC">正常</option><option value="CS">步骤超时</option><option value="BJ">流程超期</option></select>
	页码 <input name="page" value="1" size="4"> 每页 <input name="rows" value="20" size="4">
	<button>查询待办</button>
</form>
<form method="get" action="<c:url value="/ajax"/>" target="result">
	<input type="hidden" name="className" value="com.fenrito.platform.workflow.service.WorkflowService">
	<input type="hidden" name="methodName" value="queryWorkflowCount">
	流程类型编号 <input name="LCLXBH"> 任务编号或名称 <input name="RWXX"> <button>待办数量</button>
</form>
<form method="get" action="<c:url value="/ajax"/>" target="result">
	<input type="hidden" name="className" value="com.fenrito.platform.workflow.service.WorkflowService">
	<input type="hidden" name="methodName" value="queryFinishedWorkflow">
	已办：流程类型编号 <input name="LCLXBH"> 编号或名称 <input name="condition"> 页码 <input name="page" value="1" size="4"> 每页 <input name="rows" value="20" size="4"> <button>查询已办</button>
</form>
<iframe name="result" width="100%" height="300"></iframe>
<h3>打开一个步骤</h3>
<form onsubmit="document.getElementById('links').innerHTML = stepLinks(this.stepId.value, this.workflowId.value); return false;">
	步骤编号 <input name="stepId"> 流程实例编号 <input name="workflowId"> <button>办理</button>
</form>
<p id="links"></p>
</body>
</html>
