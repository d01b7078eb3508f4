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
<form data-url="/platform/freeflow/freeflowcontroller/copyreader" onsubmit="return send(this)">
	<input type="hidden" name="stepId" value="<c:out value='${current.stepId}'/>">
	<p>抄送给（用户编号或 JS_角色编号，逗号分隔） <input name="nextProcessors" size="50"></p>
	<button><c:out value="${optDesc}"/></button>
</form>
<h3>查找人员</h3>
<form data-url="/platform/freeflow/freeflowcontroller/autocomplete" onsubmit="return send(this)">
	<input type="hidden" name="LCLXBH" value="<c:out value='${LCLXBH}'/>">
	<input type="hidden" name="currentStr" value="<c:out value='${currentStr}'/>">
	<input type="hidden" name="KEY" value="">
	<input type="hidden" name="selectbhs" value="">
	姓名或编号 <input name="q"> <button>查找</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
