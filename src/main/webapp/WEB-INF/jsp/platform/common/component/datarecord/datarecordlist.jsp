<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据留痕</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>数据留痕</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>模块：<span id="ssmk"><c:out value="${ssmk}"/></span>，主键：<span id="zjm"><c:out value="${zjm}"/></span> = <span id="zjz"><c:out value="${zjz}"/></span></p>
<h2>历次记录（bgnr：与下一版本相比改变的字段 [名称, 下一版本值, 本版本值]）</h2>
<pre id="list"></pre>
<h2>比较所选版本（逗号分隔的记录序号，空则全部）</h2>
<form onsubmit="return compare(this.xhs.value)"><input name="xhs" size="60"> <button>比较</button></form>
<pre id="diff"></pre>
<script>
var RECORDS = [];
function text(id) { return document.getElementById(id).textContent; }
postJson('/platform/common/component/datarecord/controller/getdatarecord', {SSMK: text('ssmk'), ZJM: text('zjm'), ZJZ: text('zjz')}, function (r) { RECORDS = r || []; show('list', r); });
function compare(xhs) {
  var ids = xhs.split(',').map(function (s) { return s.trim(); }).filter(function (s) { return s; });
  var rows = RECORDS.filter(function (x) { return !ids.length || ids.indexOf(x.xh) >= 0; })
    .map(function (x) { return {sjkb: x.sjkb, sjnr: x.sjnr, dataSource: x.dataSource}; });
  postJson('/platform/common/component/datarecord/controller/datadiff', {rows: JSON.stringify(rows)}, function (r) {
    show('diff', (r || []).map(function (f) { return (f[2] ? '* ' : '  ') + f[0] + ': ' + JSON.stringify(f.slice(3)); }).join('\n'));
  });
  return false;
}
</script>
</body>
</html>
