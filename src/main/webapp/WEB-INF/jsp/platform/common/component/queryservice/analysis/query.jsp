<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>查询</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p><c:out value="${config.name}"/>（配置 <span id="xh"><c:out value="${config.xh}"/></span>）</p>
<div id="urlParams" style="display:none"><c:out value="${urlParams}"/></div>
<form onsubmit="return runQuery(this)">
  条件：列 <input name="column"> 运算 <select name="operate"><option>=</option><option>LIKE</option><option>&gt;</option><option>&lt;</option><option>&gt;=</option><option>&lt;=</option><option>IN</option></select>
  值 <input name="value"> 排序列 <input name="orderByName" size="8"> <select name="orderByType"><option value="asc">正序</option><option value="desc">倒序</option></select>
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="10" size="3" data-type="int"> <button>查询</button>
</form>
<table border="1" id="grid"></table>
<pre id="page"></pre>
<details><summary>配置生成的页面标记</summary><pre><c:out value="${config.htmlContent}"/></pre></details>
<script>
var URL_PARAMS = JSON.parse(document.getElementById('urlParams').textContent || '{}');
function runQuery(form) {
  var o = formData(form), body = {xh: document.getElementById('xh').textContent, pageNum: o.pageNum, pageSize: o.pageSize,
    urlParams: URL_PARAMS, extendParam: {}, orderByName: o.orderByName || '', orderByType: o.orderByName ? o.orderByType : ''};
  if (o.column && o.value) { body.executeQuery = {conditions: [{logic: 'AND', column: o.column, operate: o.operate, value: o.value}]}; }
  postJson('/platform/component/queryservice/analysis/analysiscontroller/query', body, function (r) {
    var t = document.getElementById('grid'), rows = r.list || [], cols = rows.length ? Object.keys(rows[0]) : [];
    t.innerHTML = '';
    var h = t.insertRow(); cols.forEach(function (c) { h.insertCell().textContent = c; });
    rows.forEach(function (row) { var tr = t.insertRow(); cols.forEach(function (c) { tr.insertCell().textContent = row[c] == null ? '' : row[c]; }); });
    show('page', {total: r.total, pageNum: r.pageNum, pages: r.pages});
  });
  return false;
}
if (URL_PARAMS.isImmediatelyQuery !== false) { runQuery(document.forms[0]); }
</script>
</body>
</html>
