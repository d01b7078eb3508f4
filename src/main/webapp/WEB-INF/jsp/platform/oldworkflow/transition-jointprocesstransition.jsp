<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>联合办理流转</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>联合办理流转</h2>
<p>事项 <c:out value="${businessName}"/>，流程 <c:out value="${flowDesc}"/>（<c:out value="${definitionId}"/>）</p>
<p>当前步骤 <c:out value="${current.definition.stepDesc}"/>（<c:out value="${current.stepId}"/>），处理人 <c:out value="${current.processer}"/>（<c:out value="${current.processType}"/>）
<a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${current.workflowId}/${current.stepId}'/>">办理过程</a></p>
<form data-url="/platform/workflowactioncontroller/jointprocesstransition" onsubmit="return send(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${current.stepId}'/>">
	<input type="hidden" name="nextStepDefId" value="<c:out value='${empty childId ? "null" : childId}'/>">
	<h3>主办人（办理类型 <c:out value="${processType}"/>，共 <c:out value="${userNum}"/> 人可选）</h3>
	<c:set var="userField" value="masterUser"/>
	<%@ include file="/WEB-INF/jsp/platform/oldworkflow/deptusers.jspf" %>
	<p>其他主办人（用户编号，逗号分隔） <input name="masterUser" size="40"></p>
	<p>协办人（用户编号，逗号分隔） <input name="helperUser" size="40"></p>
	<p>传阅人（用户编号，逗号分隔） <input name="readerUser" size="40"></p>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<input type="hidden" name="signature" value="">
	<c:if test="${canSendShortMessage}"><p>短信内容（空为不发短信） <input name="messageContent" size="60"></p></c:if>
	<button>提交</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
