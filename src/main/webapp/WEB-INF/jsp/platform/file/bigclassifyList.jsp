<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>附件类型</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>附件类型（大类）</h2>
<p><a href="${pageContext.request.contextPath}/platform/file/bigclassifycontroller/addpage">新增附件类型</a></p>
<form data-url="/platform/file/bigclassifycontroller/querybigclassifys" onsubmit="return list(this)">
	关键字 <input name="SEARCH">
	页码 <input name="pageNum" data-type="int" value="1" size="4">
	每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>类型代码</th><th>类型名称</th><th>排序</th><th>备注</th><th>操作</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<h3>删除</h3>
<form data-url="/platform/file/bigclassifycontroller/deletebigclassify" onsubmit="return send(this)">
	models <input name="models" data-type="json" size="60" value='[{"LXDM":""}]'>
	<button>删除（同时删除其子类）</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
<script>
function list(form) {
	post(form.getAttribute('data-url'), formData(form), 'out').then(function (d) {
		var html = '';
		(d.list || []).forEach(function (r) {
			html += '<tr><td>' + esc(r.LXDM) + '</td><td>' + esc(r.LXMC) + '</td><td>' + esc(r.PXH) + '</td><td>' + esc(r.BZ) + '</td><td>'
				+ '<a href="' + ctx + '/platform/file/bigclassifycontroller/editpage/' + encodeURIComponent(r.LXDM) + '">修改</a> '
				+ '<a href="' + ctx + '/platform/file/smallclassifycontroller/list?LXDM=' + encodeURIComponent(r.LXDM) + '">子类</a></td></tr>';
		});
		document.getElementById('rows').innerHTML = html;
	});
	return false;
}
</script>
</body>
</html>
