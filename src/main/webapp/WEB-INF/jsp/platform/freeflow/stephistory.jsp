<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程办理过程</title>
</head>
<body>
<h2>自由流程办理过程</h2>
<c:choose>
<c:when test="${empty freeflow}"><p>流程实例不存在。</p></c:when>
<c:otherwise>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程</th><td><c:out value="${freeflow.freeflowDef.name}"/></td><th>实例编号</th><td><c:out value="${freeflow.freeflowId}"/></td></tr>
	<tr><th>发起人</th><td><c:out value="${freeflow.starter}"/></td><th>发起时间</th><td><fmt:formatDate value="${freeflow.startDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><th>状态</th><td><c:out value="${freeflow.freeflowState}"/></td><th>期限</th><td><fmt:formatDate value="${freeflow.timeLimit}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><th>结束人</th><td><c:out value="${freeflow.finisher}"/></td><th>结束时间</th><td><fmt:formatDate value="${freeflow.finishDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
</table>
<h3>步骤</h3>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>步骤编号</th><th>处理人</th><th>处理类型</th><th>状态</th><th>开始</th><th>结束</th><th>期限</th><th>办理方式</th><th>意见</th><th>签名</th><th>已签收</th><th>当前登录人的步骤</th></tr>
	<c:forEach var="s" items="${steps}">
	<tr>
		<td><c:out value="${s.stepId}"/></td>
		<td><c:out value="${s.processor}"/></td>
		<td><c:out value="${s.processType}"/></td>
		<td><c:out value="${s.state}"/></td>
		<td><fmt:formatDate value="${s.begin}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><fmt:formatDate value="${s.end}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><fmt:formatDate value="${s.timeLimit}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><c:out value="${s.processWay}"/></td>
		<td><c:out value="${s.description}"/></td>
		<td><c:out value="${s.signature}"/></td>
		<td><c:set var="signed" value="否"/><c:forEach var="sid" items="${signSteps}"><c:if test="${sid == s.stepId}"><c:set var="signed" value="是"/></c:if></c:forEach><c:out value="${signed}"/></td>
		<td><c:if test="${s.processor == currentUserId}">是</c:if></td>
	</tr>
	</c:forEach>
</table>
<c:if test="${showAction}">
<h3>只读动作</h3>
<ul>
	<c:forEach var="a" items="${actions}">
	<li><a href="<c:url value='${a.actionUrl}'/>"><c:out value="${a.actionName}"/></a> <c:out value="${a.actionDesc}"/></li>
	</c:forEach>
</ul>
</c:if>
</c:otherwise>
</c:choose>
</body>
</html>
