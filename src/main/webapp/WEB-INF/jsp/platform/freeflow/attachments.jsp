<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程附件</title>
</head>
<body>
<h2>自由流程附件</h2>
<p>流程 <c:out value="${freeflow.freeflowDef.name}"/>，实例 <c:out value="${freeflow.freeflowId}"/>，步骤 <c:out value="${current.stepId}"/>，当前用户 <c:out value="${userId}"/></p>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>附件</th><th>附件类别</th><th>上传人</th><th>上传时间</th><th>大小</th><th>步骤</th><th>路径</th><th>替换</th></tr>
	<c:forEach var="a" items="${attachments}">
	<tr>
		<td><c:out value="${a.attachmentName}"/></td>
		<td><c:out value="${map[a.bh].attachmentName}"/></td>
		<td><c:out value="${a.uploadUserId}"/></td>
		<td><fmt:formatDate value="${a.cjsj}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><c:out value="${a.size}"/></td>
		<td><c:out value="${a.workflowStepID}"/></td>
		<td><c:out value="${a.attachmentPath}"/></td>
		<td><c:if test="${attchementDefIds[a.attachmentDefineId]}">
			<form method="post" enctype="multipart/form-data" action="<c:url value='/platform/freeflow/freeflowcontroller/uploadattachments'/>">
				<input type="hidden" name="BZBH" value="<c:out value='${current.stepId}'/>">
				<input type="hidden" name="attachmentDefId" value="<c:out value='${a.attachmentDefineId}'/>">
				<input type="hidden" name="attachmentId" value="<c:out value='${a.bh}'/>">
				<input type="file" name="file"> <button>替换</button>
			</form>
		</c:if></td>
	</tr>
	</c:forEach>
</table>
<c:if test="${empty attachments}"><p>（没有附件）</p></c:if>
<h3>上传附件</h3>
<c:choose>
<c:when test="${not empty attachmentDefs}">
<form method="post" enctype="multipart/form-data" action="<c:url value='/platform/freeflow/freeflowcontroller/uploadattachments'/>">
	<input type="hidden" name="BZBH" value="<c:out value='${current.stepId}'/>">
	<input type="hidden" name="attachmentId" value="">
	附件类别 <select name="attachmentDefId">
		<c:forEach var="d" items="${attachmentDefs}"><option value="<c:out value='${d.id}'/>"><c:out value="${d.attachmentName}"/><c:if test="${d.mustUpload}">（必传）</c:if></option></c:forEach>
	</select>
	<input type="file" name="file"> <button>上传</button>
</form>
</c:when>
<c:otherwise><p>（当前用户没有可上传的附件类别）</p></c:otherwise>
</c:choose>
</body>
</html>
