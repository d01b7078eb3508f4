<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>全文检索</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>全文检索</h2>
<form data-url="/platform/search/searchcontroller/query" onsubmit="return search(this)">
	关键字 <input name="wd" size="30">
	检索范围 <select name="conditionType"><option value="">全部</option><option value="title">标题</option><option value="summary">摘要</option></select>
	时间 <select name="dateType"><option value="">不限</option><option value="1">一天内</option><option value="2">七天内</option><option value="3">一月内</option><option value="4">一年内</option></select>
	排序 <select name="pxfs"><option value="">相关度</option><option value="1">最新在前</option><option value="2">最早在前</option></select>
	<br>模块 <input name="mklx" id="mklx" size="10">
	页码 <input name="pageIndex" value="1" size="4">
	每页 <input name="pageSize" value="10" size="4">
	<button>检索</button>
</form>
<p id="counts"></p>
<p id="total"></p>
<ol id="hits"></ol>
<h3>结果</h3>
<pre id="out"></pre>
<script>
function search(form) {
	post(form.getAttribute('data-url'), formData(form), 'out').then(function (d) {
		var counts = '';
		var tc = (d && d.typeCount) || {};
		Object.keys(tc).forEach(function (k) {
			counts += (k === 'ALL_CNT' ? '全部' : esc(k)) + '(' + tc[k] + ') ';
		});
		document.getElementById('counts').innerHTML = '模块：' + counts;
		document.getElementById('total').textContent = '共 ' + ((d && d.totalRecord) || 0) + ' 条，' + ((d && d.totalPage) || 0) + ' 页';
		var html = '';
		((d && d.datas) || []).forEach(function (r) {
			// 标题和摘要中的高亮片段由检索服务加上 <font> 标签
			html += '<li><a href="' + ctx + esc(r.linkurl) + '" target="_blank">' + (r.title || '') + '</a>'
				+ '（' + esc(r.mklx) + '，' + esc(typeof r.createdate === 'number' ? new Date(r.createdate).toLocaleString() : r.createdate) + '）<br>' + (r.summary || '') + '</li>';
		});
		document.getElementById('hits').innerHTML = html;
	});
	return false;
}
</script>
</body>
</html>
