<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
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
<c:when test="${not empty exception}">
	<p>不能<c:out value="${optDesc}"/>：<c:out value="${exception.message}"/></p>
</c:when>
<c:otherwise>
<c:set var="cid" value="${childId == 'null' ? '' : childId}"/>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>事项</th><td><c:out value="${businessName}"/></td></tr>
	<tr><th>流程</th><td><c:out value="${stepDef.workflowDefinition.flowDesc}"/>（<c:out value="${definitionId}"/>），实例 <c:out value="${workflowId}"/></td></tr>
	<tr><th>当前步骤</th><td><c:out value="${stepDef.stepDesc}"/>，步骤编号 <c:out value="${BZBH}"/>，处理人 <c:out value="${current.processer}"/>（<c:out value="${current.processType}"/>）</td></tr>
	<tr><th>可分支流转</th><td><c:out value="${canSplit ? '是' : '否'}"/>；可多选下一步：<c:out value="${isCheckbox ? '是' : '否'}"/>；可自定义流转：<c:out value="${canUserDefine ? '是' : '否'}"/></td></tr>
</table>
<p><a href="<c:url value='/platform/workflowpagecontroller/stepshistory/${workflowId}/${current.stepId}'/>">办理过程</a></p>

<form id="tr" data-url="/platform/workflowactioncontroller/transition" onsubmit="return transit(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${BZBH}'/>">
	<input type="hidden" name="childId" value="<c:out value='${cid}'/>">
	<h3>下一步</h3>
	<c:if test="${empty childrens}"><p>（当前步骤没有可流转的下一步，可使用结束）</p></c:if>
	<c:forEach var="def" items="${childrens}">
		<fieldset>
			<legend><label><input type="${isCheckbox ? 'checkbox' : 'radio'}" data-step="<c:out value='${def.stepId}'/>" data-pt="<c:out value='${processTypes[def.stepId]}'/>" name="step"
				<c:if test="${childrensCount == 1}">checked</c:if>>
				<c:out value="${def.stepDesc}"/></label>（<c:out value="${def.stepId}"/>，<c:out value="${processTypes[def.stepId]}"/>）</legend>
			<c:forEach var="d" items="${deptsMap[def.stepId]}">
				<p><c:out value="${d.key.deptName}"/>：
				<c:forEach var="u" items="${d.value}">
					<label><input type="checkbox" data-master="<c:out value='${def.stepId}'/>" value="<c:out value='${u.userId}'/>"
						<c:if test="${defaultUsers[def.stepId].userId == u.userId || fn:length(usersMap[def.stepId]) == 1}">checked</c:if>><c:out value="${u.userName}"/></label>
				</c:forEach></p>
			</c:forEach>
			<c:if test="${empty deptsMap[def.stepId]}"><p>（该步骤没有可选的办理人）</p></c:if>
			<p>其他主办人（用户编号，逗号分隔） <input data-extra="<c:out value='${def.stepId}'/>" size="30">
			协办人（用户编号，逗号分隔） <input data-helper="<c:out value='${def.stepId}'/>" size="30"></p>
		</fieldset>
	</c:forEach>
	<p>传阅人（用户编号，逗号分隔） <input name="readerUser" size="40"></p>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<c:choose>
	<c:when test="${canSignature}">
		<p><c:out value="${stepDef.signatureDesc}"/>
		<label><input type="radio" name="signature" value="<c:out value='${stepDef.agreeDesc}'/>"><c:out value="${stepDef.agreeDesc}"/></label>
		<label><input type="radio" name="signature" value="<c:out value='${stepDef.noAgreeDesc}'/>"><c:out value="${stepDef.noAgreeDesc}"/></label></p>
	</c:when>
	<c:otherwise><input type="hidden" name="signature" value=""></c:otherwise>
	</c:choose>
	<c:if test="${canSendShortMessage}"><p>短信内容（空为不发短信） <input name="messageContent" size="60"></p></c:if>
	<p>按所选路径流转（chgStep=1，需要上面的子步骤编号） <input name="chgStep" value="0" size="2"></p>
	<button><c:out value="${optDesc}"/></button>
</form>

<c:if test="${not empty stepDef.childrens}">
<h3>会签、联合办理</h3>
<ul>
	<c:forEach var="ch" items="${stepDef.childrens}">
		<c:if test="${ch.countersignStep}"><li><a href="<c:url value='/platform/workflowpagecontroller/countersignpage/${current.stepId}/${ch.stepId}'/>">会签：<c:out value="${ch.stepDesc}"/></a></li></c:if>
		<c:if test="${ch.jointProcessStep}"><li><a href="<c:url value='/platform/workflowpagecontroller/jointprocesspage/${current.stepId}/${ch.stepId}'/>">联合办理：<c:out value="${ch.stepDesc}"/></a></li></c:if>
	</c:forEach>
</ul>
</c:if>
<script>
/* 把选中的下一步及其办理人组成 nextStep（JSON 数组字符串）后提交 */
function transit(form) {
	var body = formJson(form), steps = [];
	delete body.step;
	Array.prototype.forEach.call(form.querySelectorAll('[data-step]'), function (box) {
		if (!box.checked) { return; }
		var id = box.getAttribute('data-step'), masters = [];
		Array.prototype.forEach.call(form.querySelectorAll('[data-master]'), function (u) {
			if (u.checked && u.getAttribute('data-master') === id) { masters.push(u.value); }
		});
		Array.prototype.forEach.call(form.querySelectorAll('[data-extra],[data-helper]'), function (t) {
			if (t.getAttribute('data-extra') === id && t.value) { masters.push(t.value); }
		});
		var helper = '';
		Array.prototype.forEach.call(form.querySelectorAll('[data-helper]'), function (t) {
			if (t.getAttribute('data-helper') === id) { helper = t.value; }
		});
		steps.push({stepId: id, processType: box.getAttribute('data-pt'), masterUser: masters.join(','), helperUser: helper});
	});
	body.nextStep = JSON.stringify(steps);
	return post(form.getAttribute('data-url'), body, 'out');
}
</script>
</c:otherwise>
</c:choose>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
