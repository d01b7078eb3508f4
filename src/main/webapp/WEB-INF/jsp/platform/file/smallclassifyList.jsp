<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>附件子类</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>附件子类（大类 ${fn:escapeXml(LXDM)}）</h2>
<p><a href="${pageContext.request.contextPath}/platform/file/smallclassifycontroller/addpage/${fn:escapeXml(LXDM)}">新增子类</a>
 | <a href="${pageContext.request.contextPath}/platform/file/bigclassifycontroller/list">附件类型</a></p>
<form data-url="/platform/file/smallclassifycontroller/querysmallclassifys" onsubmit="return list(this)">
	<input type="hidden" name="LXDM" value="${fn:escapeXml(LXDM)}">
	关键字 <input name="SEARCH">
	页码 <input name="pageNum" data-type="int" value="1" size="4">
	每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>子类代码</th><th>子类名称</th><th>允许类型</th><th>大小上限(MB)</th><th>个数上限</th><th>必须上传</th><th>操作</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<h3>删除</h3>
<form data-url="/platform/file/smallclassifycontroller/deletesmallclassify" onsubmit="return send(this)">
	models <input name="models" data-type="json" size="60" value='[{"ZLXDM":""}]'>
	<button>删除</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
<script>
function list(form) {
	post(form.getAttribute('data-url'), formData(form), 'out').then(function (d) {
		var html = '';
		(d.list || []).forEach(function (r) {
			html += '<tr><td>' + esc(r.ZLXDM) + '</td><td>' + esc(r.ZLXMC) + '</td><td>' + esc(r.FJLX) + '</td><td>' + esc(r.FJDX)
				+ '</td><td>' + esc(r.WJSL) + '</td><td>' + esc(r.SFBXSC) + '</td><td>'
				+ '<a href="' + ctx + '/platform/file/smallclassifycontroller/editpage?LXDM=' + encodeURIComponent(r.LXDM)
				+ '&ZLXDM=' + encodeURIComponent(r.ZLXDM) + '">修改</a></td></tr>';
		});
		document.getElementById('rows').innerHTML = html;
	});
	return false;
}
</script>
</body>
</html>
