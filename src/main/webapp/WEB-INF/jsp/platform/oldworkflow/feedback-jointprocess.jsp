<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>联合办理反馈</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>联合办理反馈</h2>
<p>当前步骤 <c:out value="${current.definition.stepDesc}"/>（<c:out value="${current.stepId}"/>），处理人 <c:out value="${current.processer}"/>（<c:out value="${current.processType}"/>）
<a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${current.workflowId}/${current.stepId}'/>">办理过程</a></p>
<form data-url="/platform/workflowactioncontroller/jointprocessfeedback" onsubmit="return send(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${current.stepId}'/>">
	<p>反馈给 <select name="masterUser">
		<c:forEach var="u" items="${users}"><option value="<c:out value='${u.userId}'/>"><c:out value="${u.userName}"/></option></c:forEach>
	</select></p>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<button>反馈</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
