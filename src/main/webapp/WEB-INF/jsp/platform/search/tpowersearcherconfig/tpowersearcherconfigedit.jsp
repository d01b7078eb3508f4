<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>索引配置编辑</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
</head>
<body>
<h2>索引配置${readonly == 'true' ? '' : '编辑'}</h2>
<form id="cfg" data-url="/platform/search/tpowersearcherconfigcontroller/savetpowersearcherconfig" onsubmit="return send(this)">
	<input type="hidden" name="XH" value="${fn:escapeXml(XH)}">
	<p>索引类型(SYLX) <input name="SYLX"></p>
	<p>索引名称(SYHM，Elasticsearch 与索引类型相同，Solr 为核心名) <input name="SYHM"></p>
	<p>模块(MKLX，值集 DMJ_SSMK) <input name="MKLX"></p>
	<p>索引附件(SFFJ，1 是 0 否) <input name="SFFJ" value="0" size="2"></p>
	<p>数据来源(SJLY) <select name="SJLY"><option value="SYSQL">SYSQL</option><option value="SERVICE">SERVICE</option></select></p>
	<p>取数SQL(SYSQL，须有 ID、TITLE、SUMMARY、LINKURL、DATARANGE、CREATEDATE 列)<br><textarea name="SYSQL" rows="6" cols="90"></textarea></p>
	<p>服务类(SERVICENAME，实现 ISearchIndexService) <input name="SERVICENAME" size="60"></p>
	<p>备注 <input name="BZ" size="60"></p>
	<c:if test="${readonly != 'true'}">
		<button>保存</button>
		<button type="button" onclick="post('/platform/search/tpowersearcherconfigcontroller/validationsysql', {SYSQL: document.getElementById('cfg').SYSQL.value}, 'out')">校验SQL</button>
	</c:if>
</form>
<p><a href="${pageContext.request.contextPath}/platform/search/tpowersearcherconfigcontroller/list">返回列表</a></p>
<h3>结果</h3>
<pre id="out"></pre>
<script>
(function () {
	var form = document.getElementById('cfg');
	if (form.XH.value) {
		post('/platform/search/tpowersearcherconfigcontroller/gettpowersearcherconfig', {XH: form.XH.value}).then(function (d) {
			Array.prototype.forEach.call(form.elements, function (el) {
				if (el.name && d && d[el.name] != null) { el.value = d[el.name]; }
			});
		});
	}
})();
</script>
</body>
</html>
