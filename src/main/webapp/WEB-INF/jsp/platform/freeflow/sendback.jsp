<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程<c:out value="${optDesc}"/></title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程<c:out value="${optDesc}"/></h2>
<p>步骤 <c:out value="${current.stepId}"/>，流程 <c:out value="${LCLXBH}"/>，当前处理人 <c:out value="${currentStr}"/></p>
<form data-url="/platform/freeflow/freeflowcontroller/sendback" onsubmit="return send(this)">
	<input type="hidden" name="stepId" value="<c:out value='${current.stepId}'/>">
	<h3>退回给（上一步处理人，共 <c:out value="${userNum}" default="0"/> 人）</h3>
	<c:forEach var="d" items="${depts}">
		<p><c:out value="${d.key.deptName}"/>：
		<c:forEach var="u" items="${d.value}">
			<label><input type="checkbox" name="nextProcessors" value="<c:out value='${u.userId}'/>" checked><c:out value="${u.userName}"/></label>
		</c:forEach></p>
	</c:forEach>
	<c:if test="${empty depts}"><p>（没有上一步处理人）</p></c:if>
	<button><c:out value="${optDesc}"/></button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
