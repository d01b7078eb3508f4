<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程<c:out value="${optDesc}"/></title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程<c:out value="${optDesc}"/></h2>
<p>当前步骤 <c:out value="${current.definition.stepDesc}"/>（<c:out value="${current.stepId}"/>），处理人 <c:out value="${current.processer}"/>，实例 <c:out value="${workflowId}"/></p>
<form data-url="/platform/workflowactioncontroller/sendback" onsubmit="return sendBack(this)">
	<input type="hidden" name="currentStepId" value="<c:out value='${current.stepId}'/>">
	<h3>退回到</h3>
	<c:if test="${empty parents}"><p>（没有可退回的前序步骤）</p></c:if>
	<c:forEach var="p" items="${parents}">
		<fieldset>
			<legend><label><input type="checkbox" data-back="<c:out value='${p.stepId}'/>" <c:if test="${p.stepDefId == parentId}">checked</c:if>>
				<c:out value="${p.definition.stepDesc}"/></label>（步骤 <c:out value="${p.stepId}"/>，办理人 <c:out value="${p.processer}"/>，
				<fmt:formatDate value="${p.end}" pattern="yyyy-MM-dd HH:mm"/>，<c:out value="${usersMap[p.stepId]}" default="0"/> 人）</legend>
			退回给 <select data-user="<c:out value='${p.stepId}'/>">
				<c:forEach var="d" items="${deptsMap[p.stepId]}">
					<c:forEach var="u" items="${d.value}">
						<option value="<c:out value='${u.userId}'/>" <c:if test="${u.userId == p.processer}">selected</c:if>><c:out value="${d.key.deptName}"/> - <c:out value="${u.userName}"/></option>
					</c:forEach>
				</c:forEach>
				<option value="<c:out value='${p.processer}'/>">原办理人 <c:out value="${p.processer}"/></option>
			</select>
		</fieldset>
	</c:forEach>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<button><c:out value="${optDesc}"/></button>
</form>
<script>
/* 选中的退回步骤及退回人组成 sendbackStep（JSON 数组字符串） */
function sendBack(form) {
	var body = formJson(form), list = [];
	Array.prototype.forEach.call(form.querySelectorAll('[data-back]'), function (box) {
		if (!box.checked) { return; }
		var id = box.getAttribute('data-back'), user = '';
		Array.prototype.forEach.call(form.querySelectorAll('[data-user]'), function (s) {
			if (s.getAttribute('data-user') === id) { user = s.value; }
		});
		list.push({stepId: id, userId: user});
	});
	body.sendbackStep = JSON.stringify(list);
	if (list.length) { body.sendbackStepId = list[0].stepId; body.sendbackUserId = list[0].userId; }
	return post(form.getAttribute('data-url'), body, 'out');
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
