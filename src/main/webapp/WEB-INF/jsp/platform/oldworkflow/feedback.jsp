<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>会签反馈</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>会签反馈</h2>
<p>当前步骤 <c:out value="${current.definition.stepDesc}"/>（<c:out value="${current.stepId}"/>），处理人 <c:out value="${current.processer}"/>（<c:out value="${current.processType}"/>）
<a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${current.workflowId}/${current.stepId}'/>">办理过程</a></p>
<form data-url="/platform/workflowactioncontroller/feedback" onsubmit="return send(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${current.stepId}'/>">
	<p>会签意见 <input name="countersignOpinion" size="60" value="<c:out value='${countersignOpinion}'/>">
	<label><input type="checkbox" name="updateCountersignOpinion" value="true">更新会签意见</label></p>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<button>反馈</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
