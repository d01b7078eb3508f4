<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程<c:out value="${optDesc}"/></title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程<c:out value="${optDesc}"/></h2>
<c:choose>
<c:when test="${not empty exception}">
	<p>不能<c:out value="${optDesc}"/>：<c:out value="${exception.message}"/></p>
</c:when>
<c:otherwise>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程</th><td><c:out value="${freeflow.freeflowDef.name}"/>（<c:out value="${LCLXBH}"/>）</td></tr>
	<tr><th>流程实例编号</th><td><c:out value="${freeflow.freeflowId}"/></td></tr>
	<tr><th>步骤编号</th><td><c:out value="${stepIds}"/></td></tr>
	<tr><th>当前处理人</th><td><c:out value="${currentStr}"/></td></tr>
	<tr><th>步骤开始</th><td><fmt:formatDate value="${current.begin}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><th>流程期限</th><td><c:out value="${freeflowTimeLimit}"/></td></tr>
	<tr><th>首个步骤</th><td><c:out value="${isFirstStep ? '是' : '否'}"/></td></tr>
	<tr><th>用户选择方式</th><td><c:out value="${userSelectMode}"/></td></tr>
</table>

<form data-url="/platform/freeflow/freeflowcontroller/transition" onsubmit="return send(this)">
	<input type="hidden" name="stepIds" value="<c:out value='${stepIds}'/>">
	<input type="hidden" name="freeflowId" value="<c:out value='${freeflow.freeflowId}'/>">
	<h3>下一步处理人</h3>
	<c:forEach var="role" items="${ROLE_USERS}">
		<p><label><input type="checkbox" name="nextProcessors" value="JS_<c:out value='${role.id}'/>">角色：<c:out value="${role.name}"/></label>
		<c:forEach var="u" items="${role.users}">
			<label><input type="checkbox" name="nextProcessors" value="<c:out value='${u.userId}'/>"><c:out value="${u.userName}"/></label>
		</c:forEach></p>
	</c:forEach>
	<c:if test="${empty ROLE_USERS}"><p>（没有可选的角色用户）</p></c:if>
	<p>其他处理人（用户编号或 JS_角色编号，逗号分隔） <input name="nextProcessors" size="40"></p>
	<p>步骤期限（yyyy-MM-dd HH:mm:ss） <input name="stepTimeLimit" id="stepTimeLimit" size="20">
	流程期限 <input name="freeflowTimeLimit" size="20" value="<c:out value='${freeflowTimeLimit}'/>"></p>
	<p>办理方式 <input name="processWay"></p>
	<c:if test="${not empty opinionTypes}">
	<p>意见类型 <select name="opinionType"><option value="">（无）</option>
		<c:forEach var="t" items="${opinionTypes}"><option value="<c:out value='${t.opinionTypeCode}'/>"><c:out value="${t.opinionTypeName}"/></option></c:forEach>
	</select></p>
	</c:if>
	<p>意见<br><textarea name="opinion" rows="4" cols="60"></textarea></p>
	<c:choose>
	<c:when test="${not empty freeflowSignatureDef}">
		<p><c:out value="${freeflowSignatureDef.signatureDesc}"/>
		<label><input type="radio" name="signature" value="<c:out value='${freeflowSignatureDef.agreeDesc}'/>"><c:out value="${freeflowSignatureDef.agreeDesc}"/></label>
		<label><input type="radio" name="signature" value="<c:out value='${freeflowSignatureDef.noAgreeDesc}'/>"><c:out value="${freeflowSignatureDef.noAgreeDesc}"/></label></p>
	</c:when>
	<c:otherwise><input type="hidden" name="signature" value=""></c:otherwise>
	</c:choose>
	<button><c:out value="${optDesc}"/></button>
</form>

<h3>按处理人计算步骤期限</h3>
<form data-url="/platform/freeflow/freeflowcontroller/calulatesteptimelimit"
	onsubmit="return send(this, 'out', function (d) { if (d.date) { document.getElementById('stepTimeLimit').value = d.date; } })">
	<input type="hidden" name="freeflowDefId" value="<c:out value='${LCLXBH}'/>">
	处理人 <input name="nextProcessors" size="40"> <button>计算</button>
</form>

<h3>查找处理人</h3>
<form data-url="/platform/freeflow/freeflowcontroller/autocomplete" onsubmit="return send(this)">
	<input type="hidden" name="LCLXBH" value="<c:out value='${LCLXBH}'/>">
	<input type="hidden" name="currentStr" value="<c:out value='${currentStr}'/>">
	<input type="hidden" name="KEY" value="">
	<input type="hidden" name="selectbhs" value="">
	姓名或编号 <input name="q"> <button>查找</button>
</form>
</c:otherwise>
</c:choose>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
