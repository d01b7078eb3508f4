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
<c:if test="${not empty exception}"><p>准备<c:out value="${optDesc}"/>时出错：<c:out value="${exception.message}"/></p></c:if>
<p>当前步骤 <c:out value="${current.definition.stepDesc}"/>（<c:out value="${current.stepId}"/>），处理人 <c:out value="${current.processer}"/>（<c:out value="${current.processType}"/>）
<a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${current.workflowId}/${current.stepId}'/>">办理过程</a></p>
<form data-url="/platform/workflowactioncontroller/copyreader" onsubmit="return send(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${current.stepId}'/>">
	<p><c:out value="${optDesc}"/>给（用户编号，逗号分隔） <input name="copyReaderUserId" size="50" value="<c:out value='${rydy}'/>"></p>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<button><c:out value="${optDesc}"/></button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
