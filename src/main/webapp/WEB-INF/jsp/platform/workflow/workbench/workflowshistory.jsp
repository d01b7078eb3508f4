<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>已办与办结</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>已办与办结：<c:out value="${LCLXBH}"/>（<c:out value="${flowType}"/>）<c:if test="${not empty WTYHID}">，委托人 <c:out value="${WTYHID}"/></c:if></h1>
<p><a href="${pageContext.request.contextPath}/platform/workflow/workbench/workbenchcontroller/underwaymain">工作台</a></p>
<form id="q" onsubmit="return load()">
  <input type="hidden" name="LCLXBH" value="<c:out value="${LCLXBH}"/>">
  <input type="hidden" name="WTYHID" value="<c:out value="${WTYHID}"/>">
  类别 <select name="processStatus" id="ps"><option value="processed">已办（流程未结束）</option><option value="finished" <c:if test="${processStatus eq 'finished'}">selected</c:if>>办结（流程已结束）</option></select>
  实例编号/任务 <input name="BH_DWMC"> 开始日期自 <input name="SL_KSSJ" type="date" value="<c:out value="${WTKSSJ}"/>"> 至 <input name="SL_XGSJ" type="date" value="<c:out value="${WTJSSJ}"/>">
  页码 <input name="pageNum" value="1" size="3"> 每页 <input name="pageSize" value="10" size="3"> <button>查询</button>
</form>
<div id="counts"></div>
<div id="list"></div>
<pre id="out"></pre>
<script>
var WB = '/platform/workflow/workbench/workbenchcontroller/';
var WT = '<c:out value="${WTYHID}"/>', WTK = '<c:out value="${WTKSSJ}"/>', WTJ = '<c:out value="${WTJSSJ}"/>';
function day(v) {
  if (typeof v !== 'number') { return v === null || v === undefined ? '' : String(v); }
  var d = new Date(v);
  function p(n) { return n < 10 ? '0' + n : '' + n; }
  return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' + p(d.getHours()) + ':' + p(d.getMinutes());
}
function openDetail(lcslbh, bzbh, flowType) {
  postJson(WB + 'getdetailurl', {LCSLBH: lcslbh, BZBH: bzbh || '', flowType: flowType}, function (r) {
    if (r && r.url) { location.href = CTX + r.url; } else { show('out', r); }
  });
  return false;
}
function load() {
  var b = formJson(document.getElementById('q'));
  var finished = b.processStatus === 'finished';
  delete b.processStatus;
  b.pageNum = parseInt(b.pageNum || '1', 10);
  b.pageSize = parseInt(b.pageSize || '10', 10);
  postJson(WB + (finished ? 'queryfinishedworkflow' : 'queryprocessedworkflow'), b, function (r) {
    if (!r || !r.list) { show('out', r); return; }
    document.getElementById('list').innerHTML = '<p>共 ' + esc(r.total) + ' 条</p>' + table(r.list, [['LCSLBH', '流程实例'], ['LCMC', '流程'], ['RWMC', '任务'],
      ['KSSJ', '开始', function (x) { return esc(day(x.KSSJ)); }], ['BJSJ', '办结', function (x) { return esc(day(x.BJSJ)); }],
      ['LCSLBH', '查看', function (x) { return '<a href="#" onclick="return openDetail(\'' + esc(x.LCSLBH) + '\', \'' + esc(x.BZBH || '') + '\', \'' + esc(x.flowType) + '\')">详情</a>'; }]]);
  });
  var q = WT ? '?WTYHID=' + encodeURIComponent(WT) + (WTK ? '&WTKSSJ=' + encodeURIComponent(WTK) : '') + (WTJ ? '&WTJSSJ=' + encodeURIComponent(WTJ) : '') : '';
  postJson(WB + (finished ? 'queryFinishedWorkflowCount' : 'queryProcessedWorkflowCount') + q, {}, function (r) {
    document.getElementById('counts').innerHTML = table(r, [['LCLXBH', '流程类型'], ['LCMC', '流程名称'], ['NUM', '件数']]);
  });
  return false;
}
load();
</script>
</body>
</html>
