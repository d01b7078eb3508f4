<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 收文登记修改页面：businessId 为业务记录序号；getcontent 读取记录，save 经 savesw 保存（表 T_DEMO_SWGL） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文登记：修改</title>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>收文登记：修改</h2>
<form id="edit" onsubmit="return save(this)">
	<input type="hidden" name="XH" id="f_XH">
	LWBT <input name="LWBT" id="f_LWBT"><br>
	LWLX <input name="LWLX" id="f_LWLX"><br>
	LWDW <input name="LWDW" id="f_LWDW"><br>
	LWWH <input name="LWWH" id="f_LWWH"><br>
	MJ <input name="MJ" id="f_MJ"><br>
	JJCD <input name="JJCD" id="f_JJCD"><br>
	BJQX <input name="BJQX" id="f_BJQX" placeholder="yyyy-MM-dd HH:mm"><br>
	NBYJ <input name="NBYJ" id="f_NBYJ"><br>
	BZ <input name="BZ" id="f_BZ"><br>
	<button>保存</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
<script>
function load(businessId, lcslbh) {
	postJson('/platform/mobile/flow/sw/getcontent', {businessId: businessId, lcslbh: lcslbh}, 'out').then(function (d) {
		Object.keys(d || {}).forEach(function (k) { var el = document.getElementById('f_' + k); if (el) { el.value = d[k] == null ? '' : d[k]; } });
	});
}
function save(form) {
	postJson('/platform/mobile/flow/sw/savesw', {tableName: 'T_DEMO_SWGL', bean: JSON.stringify(formJson(form))}, 'out');
	return false;
}
</script>
<script>load('${fn:escapeXml(businessId)}', '');</script>
</body>
</html>
