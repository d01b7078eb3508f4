<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>索引配置</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>索引配置</h2>
<p><a href="${pageContext.request.contextPath}/platform/search/tpowersearcherconfigcontroller/edit">新增索引配置</a>
 | <a href="${pageContext.request.contextPath}/platform/search/searchcontroller/list">全文检索</a></p>
<form data-url="/platform/search/tpowersearcherconfigcontroller/querytpowersearcherconfigs" onsubmit="return list(this)">
	关键字 <input name="SEARCH">
	索引类型 <input name="SYLX">
	页码 <input name="pageNum" data-type="int" value="1" size="4">
	每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>索引类型</th><th>索引名称</th><th>模块</th><th>附件</th><th>数据来源</th><th>备注</th><th>操作</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<h3>重建索引（先删除该类型的全部索引，再按配置重新建立）</h3>
<form data-url="/platform/search/tpowersearcherconfigcontroller/reloadindex" onsubmit="return send(this)">
	models <input name="models" data-type="json" size="60" value='[{"SYLX":"","SYHM":""}]'>
	<button>重建</button>
</form>
<h3>删除配置（同时删除该类型的索引）</h3>
<form data-url="/platform/search/tpowersearcherconfigcontroller/deletetpowersearcherconfig" onsubmit="return send(this)">
	models <input name="models" data-type="json" size="60" value='[{"XH":"","SYLX":"","SYHM":""}]'>
	<button>删除</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
<script>
function list(form) {
	post(form.getAttribute('data-url'), formData(form), 'out').then(function (d) {
		var html = '';
		(d.list || []).forEach(function (r) {
			html += '<tr><td>' + esc(r.SYLX) + '</td><td>' + esc(r.SYHM) + '</td><td>' + esc(r.MKLX_ZHNR || r.MKLX) + '</td><td>'
				+ esc(r.SFFJ_ZHNR || r.SFFJ) + '</td><td>' + esc(r.SJLY) + '</td><td>' + esc(r.BZ) + '</td><td>'
				+ '<a href="' + ctx + '/platform/search/tpowersearcherconfigcontroller/edit?XH=' + encodeURIComponent(r.XH) + '">修改</a> '
				+ '<a href="' + ctx + '/platform/search/tpowersearcherconfigcontroller/edit?readonly=true&XH=' + encodeURIComponent(r.XH) + '">查看</a></td></tr>';
		});
		document.getElementById('rows').innerHTML = html;
	});
	return false;
}
</script>
</body>
</html>
