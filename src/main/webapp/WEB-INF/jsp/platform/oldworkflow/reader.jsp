<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>来文已阅</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>来文已阅</h2>
<p>当前步骤 <c:out value="${current.definition.stepDesc}"/>（<c:out value="${current.stepId}"/>），处理人 <c:out value="${current.processer}"/>（<c:out value="${current.processType}"/>）
<a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${current.workflowId}/${current.stepId}'/>">办理过程</a></p>
<p>步骤：<c:out value="${stepDef.stepDesc}"/></p>
<form data-url="/platform/workflowactioncontroller/autotransition" onsubmit="return send(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${current.stepId}'/>">
	<p>意见 <input name="opinion" size="50" value="已阅"></p>
	<button>已阅</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
