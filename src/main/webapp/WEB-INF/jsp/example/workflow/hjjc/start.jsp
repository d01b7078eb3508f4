<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>委托监测工作登记（流程示例）</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>委托监测工作登记（流程示例）</h2>
<form data-url="/example/workflow/hjjccontroller/startworkflow" onsubmit="return send(this, 'out', started)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	<input type="hidden" name="WTYHID" value="<c:out value='${wtyhid}'/>">
	<p>流程编号：<c:out value="${lcbh}"/><c:if test="${not empty wtyhid}">，委托人：<c:out value="${wtyhid}"/></c:if></p>
	<p>受检测单位名称 <input name="SJCDWMC" size="40"></p>
	<p>受检测单位地址 <input name="SJCDWDZ" size="40"></p>
	<p>监测项目 <input name="JCXM"> 联系人 <input name="LXR"> 联系电话 <input name="LXDH"></p>
	<p>备注 <input name="BZ" size="60"></p>
	<button>保存并启动流程</button>
</form>
<div id="next"></div>
<script>
function started(d) {
	if (!d.result) { return; }
	var html = '<p>流程实例 ' + esc(d.workflowId) + ' 已启动，当前步骤：</p><ul>';
	(d.currentStepIds || []).forEach(function (id) { html += '<li>' + esc(id) + '：' + stepLinks(id, d.workflowId) + '</li>'; });
	document.getElementById('next').innerHTML = html + '</ul>';
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
