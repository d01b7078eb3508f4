<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程信息</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程信息</h2>
<c:set var="ff" value="/platform/freeflow/freeflowcontroller"/>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程</th><td><c:out value="${freeflow.freeflowDef.name}"/>（<c:out value="${freeflow.freeflowDefId}"/>）</td></tr>
	<tr><th>实例编号</th><td><c:out value="${freeflow.freeflowId}"/></td></tr>
	<tr><th>业务编号</th><td><c:out value="${freeflow.businessId}"/></td></tr>
	<tr><th>发起人</th><td><c:out value="${freeflow.starter}"/>，<fmt:formatDate value="${freeflow.startDate}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><th>状态</th><td><c:out value="${freeflow.freeflowState}"/></td></tr>
	<tr><th>内容页面</th><td><c:out value="${freeflow.freeflowDef.contentPage}"/></td></tr>
	<tr><th>操作方式</th><td><c:out value="${ACTION_OPERATE == 'V' ? '只读' : '办理'}"/><c:if test="${isReader}">（抄送阅读）</c:if></td></tr>
</table>
<p><a href="<c:url value='${ff}/stephistory/${freeflow.freeflowId}?showAction=yes'/>">办理过程</a>
<c:if test="${not empty step}"> | <a href="<c:url value='${ff}/attachmentspage/${freeflow.freeflowId}/${step.stepId}'/>">附件</a></c:if></p>

<c:if test="${not empty step}">
<h3>我的当前步骤 <c:out value="${step.stepId}"/>（<c:out value="${step.processType}"/>，<c:out value="${step.state}"/>）</h3>
<c:if test="${not isReader}">
<p>
	<a href="<c:url value='${ff}/transitionpage/${step.stepId}/false'/>">流转</a> |
	<a href="<c:url value='${ff}/sendbackpage/${step.stepId}'/>">退回</a> |
	<a href="<c:url value='${ff}/finishpage/${step.stepId}'/>">结束</a> |
	<a href="<c:url value='${ff}/copyreaderpage/${step.stepId}'/>">抄送</a>
</p>
<p>可流转给：<c:forEach var="u" items="${stepUsers}" varStatus="st"><c:if test="${!st.first}">，</c:if><c:out value="${u.userName}"/>(<c:out value="${u.userId}"/>)</c:forEach></p>
<p>可退回给：<c:forEach var="u" items="${sendbackUsers}" varStatus="st"><c:if test="${!st.first}">，</c:if><c:out value="${u.userName}"/>(<c:out value="${u.userId}"/>)</c:forEach></p>
</c:if>
<form data-url="${ff}/stepsign" onsubmit="return send(this)">
	<input type="hidden" name="stepId" value="<c:out value='${step.stepId}'/>">
	<input type="hidden" name="freeflowId" value="<c:out value='${freeflow.freeflowId}'/>">
	<input type="hidden" name="freeflowDefId" value="<c:out value='${freeflow.freeflowDefId}'/>">
	<button>签收</button>
</form>
</c:if>

<h3>动作</h3>
<ul>
	<c:forEach var="a" items="${actionDefs}">
	<li><a href="<c:url value='${a.actionUrl}'/>"><c:out value="${a.actionName}"/></a> <c:out value="${a.actionDesc}"/><c:if test="${a.mustProcess}">（必须办理）</c:if></li>
	</c:forEach>
</ul>
<form data-url="${ff}/isactionfinish" onsubmit="return send(this)">
	<input type="hidden" name="freeflowId" value="<c:out value='${freeflow.freeflowId}'/>">
	<input type="hidden" name="freeflowDefId" value="<c:out value='${freeflow.freeflowDefId}'/>">
	<button>查看动作完成情况</button>
</form>

<h3>按钮信息（getfreeflowinfo）</h3>
<form data-url="${ff}/getfreeflowinfo" onsubmit="return send(this)">
	步骤编号 <input name="BZBH" value="<c:out value='${step.stepId}'/>"> 委托人编号（可空） <input name="WTYHID"> <button>查询</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
