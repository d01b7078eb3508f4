<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="freeflow" uri="/freeflow-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>委托监测工作登记</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>委托监测工作登记</h2>
<p>流程 <c:out value="${lcbh}"/>，实例 <c:out value="${bh}"/>，步骤定义 <c:out value="${bzdybh}"/>，步骤 <c:out value="${bzbh}"/>，业务编号 <c:out value="${businessId}"/></p>
<p><a href="<c:url value='/platform/freeflow/freeflowcontroller/freeflowinfo/${bzbh}/${bh}'/>">流程信息与办理</a>
| <a href="<c:url value='/platform/freeflow/freeflowcontroller/stephistory/${bh}'/>">办理过程</a></p>
<form id="record" data-url="/example/freeflow/hjjccontroller/getcontent" onsubmit="return send(this, 'out', function (d) { fill(document.getElementById('record'), d); })">
	<input type="hidden" name="bh" value="<c:out value='${bh}'/>">
	<p>任务编号 <input name="RWBH" readonly> 流程实例 <input name="BWBH" readonly></p>
	<p>受检测单位名称 <input name="SJCDWMC" size="40" readonly> 地址 <input name="SJCDWDZ" size="40" readonly></p>
	<p>监测项目 <input name="JCXM" readonly> 联系人 <input name="LXR" readonly> 联系电话 <input name="LXDH" readonly></p>
	<p>备注 <input name="BZ" size="60" readonly> 提交时间 <input name="TJSJ" readonly></p>
	<button>刷新</button>
</form>
<h3>办理意见</h3>
<freeflow:opinion freeflowId="${bh}" opinionType="BLYJ" stepId="${bzbh}"/>
<script>send(document.getElementById('record'), 'out', function (d) { fill(document.getElementById('record'), d); });</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
