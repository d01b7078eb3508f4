<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 请假申请流程办理页面：lcbh 流程编号，lcslbh 流程实例编号，bzdybh 步骤定义编号，bzbh 步骤编号，businessId 业务记录序号；显示并可修改业务记录，列出同类记录与详情 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>请假申请：办理</title>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>请假申请：办理</h2>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程编号</th><td>${fn:escapeXml(lcbh)}</td><th>流程实例</th><td>${fn:escapeXml(lcslbh)}</td></tr>
	<tr><th>步骤定义</th><td>${fn:escapeXml(bzdybh)}</td><th>步骤</th><td>${fn:escapeXml(bzbh)}</td></tr>
	<tr><th>业务记录</th><td colspan="3">${fn:escapeXml(businessId)}</td></tr>
</table>
<form id="edit" onsubmit="return save(this)">
	<input type="hidden" name="XH" id="f_XH">
	QJR <input name="QJR" id="f_QJR"><br>
	TZLXDM <input name="TZLXDM" id="f_TZLXDM"><br>
	QJSJKS <input name="QJSJKS" id="f_QJSJKS"><br>
	QJSJJS <input name="QJSJJS" id="f_QJSJJS"><br>
	TZCXJB <input name="TZCXJB" id="f_TZCXJB"><br>
	BZ <input name="BZ" id="f_BZ"><br>
	<button>保存</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
<script>
function load(businessId, lcslbh) {
	postJson('/platform/mobile/flow/qj/getcontent', {businessId: businessId, lcslbh: lcslbh}, 'out').then(function (d) {
		Object.keys(d || {}).forEach(function (k) { var el = document.getElementById('f_' + k); if (el) { el.value = d[k] == null ? '' : d[k]; } });
	});
}
function save(form) {
	postJson('/platform/mobile/flow/qj/saveqj', {tableName: 'T_DEMO_QJLC', bean: JSON.stringify(formJson(form))}, 'out');
	return false;
}
</script>
<h3>详情</h3>
<form data-url="/platform/mobile/flow/qj/mobile/qjsqDetail" onsubmit="return sendForm(this, 'detail')">
	<input type="hidden" name="xh" value="${fn:escapeXml(businessId)}"><button>查看详情</button>
</form>
<pre id="detail"></pre>
<h3>列表</h3>
<form data-url="/platform/mobile/flow/qj/mobile/qjsqQueryList" onsubmit="return sendForm(this, 'list')">
	关键字 <input name="searchKey"> 截止日期 <input name="queryDate" placeholder="yyyy-MM-dd"> <button>查询</button>
</form>
<pre id="list"></pre>
<script>load('${fn:escapeXml(businessId)}', '${fn:escapeXml(lcslbh)}');</script>
</body>
</html>
