<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程办理过程</title>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程办理过程</h2>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程</th><td><c:out value="${workflow.workflowDefinition.flowDesc}"/>（<c:out value="${workflowDefId}"/>）</td>
		<th>实例编号</th><td><c:out value="${workflowId}"/></td></tr>
	<tr><th>事项</th><td><c:out value="${workflow.business.dwmc}"/></td><th>业务编号</th><td><c:out value="${businessId}"/></td></tr>
	<tr><th>发起人</th><td><c:out value="${workflowInfo.starter}"/>，<fmt:formatDate value="${workflowInfo.startDate}" pattern="yyyy-MM-dd HH:mm"/></td>
		<th>状态</th><td><c:out value="${workflowInfo.workflowState}"/></td></tr>
	<tr><th>期限</th><td><c:out value="${limitDate}"/> ${limitInfo}</td><th>已用时间</th><td><c:out value="${useDate}"/></td></tr>
</table>
<h3>步骤</h3>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>步骤</th><th>步骤编号</th><th>办理人</th><th>办理类型</th><th>状态</th><th>开始</th><th>结束</th><th>意见</th><th>签名</th><th>后续步骤</th><th>撤回</th></tr>
	<c:forEach var="e" items="${steps}">
	<c:set var="s" value="${e.key}"/>
	<tr>
		<td><c:out value="${s.definition.stepDesc}"/></td>
		<td><c:out value="${s.stepId}"/></td>
		<td><c:out value="${s.processer}"/></td>
		<td><c:out value="${s.processType}"/></td>
		<td><c:out value="${s.state}"/></td>
		<td><fmt:formatDate value="${s.begin}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><fmt:formatDate value="${s.end}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><c:out value="${s.description}"/></td>
		<td><c:out value="${s.signature}"/></td>
		<td><c:forEach var="ch" items="${e.value}" varStatus="st"><c:if test="${!st.first}">，</c:if><c:out value="${ch.processer}"/>(<c:out value="${ch.stepId}"/>)</c:forEach></td>
		<td><c:if test="${stepRevokeInfo[s.stepId]}">
			<form data-url="/platform/workflowactioncontroller/revoke" onsubmit="return send(this)">
				<input type="hidden" name="LCSLBH" value="<c:out value='${workflowId}'/>">
				<input type="hidden" name="BZBH" value="<c:out value='${s.stepId}'/>">
				<input type="hidden" name="LCBH" value="<c:out value='${workflowDefId}'/>">
				<input type="hidden" name="BZDYBH" value="<c:out value='${s.stepDefId}'/>">
				<input type="hidden" name="processer" value="<c:out value='${s.processer}'/>">
				<input type="hidden" name="processType" value="<c:out value='${s.processType}'/>">
				<button>撤回</button>
			</form>
		</c:if></td>
	</tr>
	</c:forEach>
</table>
<h3>能否撤回</h3>
<form data-url="/platform/workflowactioncontroller/canrevoke" onsubmit="return send(this)">
	<input type="hidden" name="LCSLBH" value="<c:out value='${workflowId}'/>">
	<input type="hidden" name="LCBH" value="<c:out value='${workflowDefId}'/>">
	步骤编号 <input name="BZBH"> 步骤定义编号 <input name="BZDYBH"> <button>检查</button>
</form>
<c:if test="${showAction}">
<h3>只读动作</h3>
<ul>
	<c:forEach var="a" items="${actions}">
	<li><a href="<c:url value='${a.actionUrl}'/>"><c:out value="${a.actionName}"/></a> <c:out value="${a.actionDesc}"/></li>
	</c:forEach>
</ul>
</c:if>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
