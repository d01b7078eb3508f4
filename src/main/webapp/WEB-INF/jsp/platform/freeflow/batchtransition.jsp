<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程批量流转</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程批量流转</h2>
<h3>在办流程类型</h3>
<textarea id="typesJson" hidden><c:out value="${workflowTypes}"/></textarea>
<div id="types"></div>
<h3>切换流程类型</h3>
<form onsubmit="return go('/platform/freeflow/freeflowcontroller/batchtransitionpage/' + encodeURIComponent(this.lclxbh.value) + (this.WTYHID.value ? '?WTYHID=' + encodeURIComponent(this.WTYHID.value) : ''))">
	流程类型编号 <input name="lclxbh"> 委托人编号（可空） <input name="WTYHID" value="<c:out value='${param.WTYHID}'/>"> <button>打开</button>
</form>
<c:if test="${not empty contentPage}">
<p>内容页面：<c:out value="${contentPage}"/>（<c:out value="${hasAttr ? '已带参数' : '无参数'}"/>）</p>
</c:if>
<h3>待办步骤</h3>
<form id="tasks" onsubmit="return batch(this)">
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>选</th><th>步骤编号</th><th>流程实例</th><th>流程</th><th>事项</th><th>处理人</th><th>状态</th><th>步骤期限</th><th>剩余小时</th><th>流程期限</th><th></th></tr>
	<c:forEach var="t" items="${tasks}">
	<tr>
		<td><input type="checkbox" name="BZBH" value="<c:out value='${t.map.BZBH}'/>"></td>
		<td><c:out value="${t.map.BZBH}"/></td>
		<td><c:out value="${t.map.LCSLBH}"/></td>
		<td><c:out value="${t.map.LCMC}"/></td>
		<td><c:out value="${t.map.DWMC}"/></td>
		<td><c:out value="${t.map.BZCLR}"/></td>
		<td><c:out value="${t.map.BZDQZT}"/></td>
		<td><c:out value="${t.map.BZQX_MINUTE}"/></td>
		<td><c:out value="${t.map.STEPREMAIN_HOUR}"/></td>
		<td><c:out value="${t.map.RWQX}"/></td>
		<td><a href="<c:url value='/platform/freeflow/freeflowcontroller/freeflowinfo/${t.map.BZBH}/${t.map.LCSLBH}'/>">查看</a></td>
	</tr>
	</c:forEach>
</table>
<c:if test="${empty tasks}"><p>（没有待办步骤）</p></c:if>
<button>流转选中的步骤</button>
</form>
<script>
function batch(form) {
	var ids = [];
	for (var i = 0; i < form.elements.length; i++) {
		if (form.elements[i].name === 'BZBH' && form.elements[i].checked) { ids.push(form.elements[i].value); }
	}
	return ids.length ? go('/platform/freeflow/freeflowcontroller/transitionpage/' + encodeURIComponent(ids.join(',')) + '/true') : false;
}
(function () {
	var v = document.getElementById('typesJson').value;
	if (v) { try { table('types', JSON.parse(v)); } catch (e) { show('types', v); } }
})();
</script>
</body>
</html>
