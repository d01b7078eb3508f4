<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>我发起的事项</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>我发起的事项</h2>
<form method="get" action="<c:url value="/ajax"/>" target="result">
	<input type="hidden" name="className" value="com.fenrito.platform.workflow.service.WorkflowService">
	<input type="hidden" name="methodName" value="queryWorkflowStartRecord">
	任务编号或名称 <input name="condition"> 流程类型编号 <input name="LCLXBH"> 状态 <input name="STATUS">
	页码 <input name="page" value="1" size="4"> 每页 <input name="rows" value="20" size="4">
	<button>查询</button>
</form>
<iframe name="result" width="100%" height="300"></iframe>
<h3>查看办理过程</h3>
<form onsubmit="return go('/platform/workflowpagecontroller/stepshistory/' + encodeURIComponent(this.workflowId.value) + '/0')">
	流程实例编号 <input name="workflowId"> <button>查看</button>
</form>
<p><a href="<c:url value='/platform/workflowpagecontroller/underwaymain'/>">待办事项</a></p>
</body>
</html>
