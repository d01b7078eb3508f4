<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>纸质文档</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>纸质文档</h2>
<p><a href="${pageContext.request.contextPath}/platform/file/paperinfocontroller/edit">新增纸质文档</a></p>
<form data-url="/platform/file/paperinfocontroller/querypaperinfos" onsubmit="return list(this)">
	业务数据ID <input name="YWSJID">
	子类代码 <input name="ZLXDM">
	页码 <input name="pageNum" data-type="int" value="1" size="4">
	每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<table border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>ID</th><th>子类代码</th><th>业务数据ID</th><th>代码</th><th>文档名称</th><th>操作</th></tr></thead>
	<tbody id="rows"></tbody>
</table>
<h3>按默认代码新建（createdefaultpaperinfo）</h3>
<form data-url="/platform/file/paperinfocontroller/createdefaultpaperinfo" onsubmit="return send(this)">
	子类代码 <input name="ZLXDM"> 业务数据ID <input name="YWSJID"> 文档名称（可空） <input name="ZZWJMC">
	<button>新建</button>
</form>
<h3>删除</h3>
<form data-url="/platform/file/paperinfocontroller/deletepaperinfo" onsubmit="return send(this)">
	models <input name="models" data-type="json" size="60" value='[{"ID":""}]'>
	<button>删除</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
<script>
function list(form) {
	post(form.getAttribute('data-url'), formData(form), 'out').then(function (d) {
		var html = '';
		(d.list || []).forEach(function (r) {
			html += '<tr><td>' + esc(r.ID) + '</td><td>' + esc(r.ZLXDM) + '</td><td>' + esc(r.YWSJID) + '</td><td>' + esc(r.DM)
				+ '</td><td>' + esc(r.ZZWJMC) + '</td><td><a href="' + ctx + '/platform/file/paperinfocontroller/edit?ID='
				+ encodeURIComponent(r.ID) + '">修改</a> <a href="' + ctx + '/platform/file/paperinfocontroller/edit?readonly=true&ID='
				+ encodeURIComponent(r.ID) + '">查看</a></td></tr>';
		});
		document.getElementById('rows').innerHTML = html;
	});
	return false;
}
</script>
</body>
</html>
