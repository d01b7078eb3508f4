<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤关系</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>步骤关系：<c:out value="${fbzbh}"/> → <c:out value="${bzbh}"/></h2>
<form id="read" data-url="/platform/workflow/definition/workflowdefinecontroller/readLcbzgx" onsubmit="return send(this, 'out', function (d) { fill(document.getElementById('gx'), d); })">
	<input type="hidden" name="FBZBH" value="<c:out value='${fbzbh}'/>">
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	<button>读取</button>
</form>
<form id="gx" data-omit-empty onsubmit="return post('/platform/workflow/workflowConfigController/saveEntity', {dynaform: {table: 'T_WORKFLOW_BZYFBZGX', primaryColumn: 'BH', info: formJson(this), autoDateColumn: ['XGSJ'], autoUserNameColumn: ['XGR']}}, 'out')">
	<input type="hidden" name="BH">
	<input type="hidden" name="FBZBH" value="<c:out value='${fbzbh}'/>">
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	<p>排序号 <input name="PXH" size="4"> 数量 <input name="NUM" size="4"> 是否合并(1/0) <input name="SFHB" size="2"> 可以合并办理(1/0) <input name="SFKYHBBX" size="2"></p>
	<p>控制脚本 <textarea name="KZJB" rows="4" cols="80"></textarea></p>
	<button>保存</button>
</form>
<script>send(document.getElementById('read'), 'out', function (d) { fill(document.getElementById('gx'), d); });</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
