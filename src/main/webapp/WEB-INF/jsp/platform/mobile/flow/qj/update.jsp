<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 请假申请修改页面：businessId 为业务记录序号；getcontent 读取记录，save 经 saveqj 保存（表 T_DEMO_QJLC） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>请假申请：修改</title>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>请假申请：修改</h2>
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
<script>load('${fn:escapeXml(businessId)}', '');</script>
</body>
</html>
