<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程<c:out value="${optDesc}"/></title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程<c:out value="${optDesc}"/></h2>
<c:choose>
<c:when test="${not empty exception}"><p>不能<c:out value="${optDesc}"/>：<c:out value="${exception.message}"/></p></c:when>
<c:otherwise>
<p>当前步骤 <c:out value="${current.definition.stepDesc}"/>（<c:out value="${current.stepId}"/>），处理人 <c:out value="${current.processer}"/>（<c:out value="${current.processType}"/>）
<a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${current.workflowId}/${current.stepId}'/>">办理过程</a></p>
<form data-url="/platform/workflowactioncontroller/turndeal" onsubmit="return send(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${current.stepId}'/>">
	<p><c:out value="${optDesc}"/>给（用户编号，逗号分隔） <input name="userId" size="40"></p>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<button><c:out value="${optDesc}"/></button>
</form>
</c:otherwise>
</c:choose>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
