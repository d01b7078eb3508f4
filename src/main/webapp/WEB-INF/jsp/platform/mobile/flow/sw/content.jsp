<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 收文登记流程办理页面：lcbh 流程编号，lcslbh 流程实例编号，bzdybh 步骤定义编号，bzbh 步骤编号，businessId 业务记录序号；显示并可修改业务记录，列出同类记录与详情 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文登记：办理</title>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>收文登记：办理</h2>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程编号</th><td>${fn:escapeXml(lcbh)}</td><th>流程实例</th><td>${fn:escapeXml(lcslbh)}</td></tr>
	<tr><th>步骤定义</th><td>${fn:escapeXml(bzdybh)}</td><th>步骤</th><td>${fn:escapeXml(bzbh)}</td></tr>
	<tr><th>业务记录</th><td colspan="3">${fn:escapeXml(businessId)}</td></tr>
</table>
<form id="edit" onsubmit="return save(this)">
	<input type="hidden" name="XH" id="f_XH">
	LWBT <input name="LWBT" id="f_LWBT"><br>
	LWLX <input name="LWLX" id="f_LWLX"><br>
	LWDW <input name="LWDW" id="f_LWDW"><br>
	LWWH <input name="LWWH" id="f_LWWH"><br>
	MJ <input name="MJ" id="f_MJ"><br>
	JJCD <input name="JJCD" id="f_JJCD"><br>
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
<h3>详情</h3>
<form data-url="/platform/mobile/flow/sw/mobile/swDetail" onsubmit="return sendForm(this, 'detail')">
	<input type="hidden" name="xh" value="${fn:escapeXml(businessId)}"><button>查看详情</button>
</form>
<pre id="detail"></pre>
<h3>列表</h3>
<form data-url="/platform/mobile/flow/sw/mobile/sqQueryList" onsubmit="return sendForm(this, 'list')">
	关键字 <input name="searchKey"> 截止日期 <input name="queryDate" placeholder="yyyy-MM-dd"> <button>查询</button>
</form>
<pre id="list"></pre>
<script>load('${fn:escapeXml(businessId)}', '${fn:escapeXml(lcslbh)}');</script>
</body>
</html>
