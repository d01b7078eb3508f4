<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>事项跟踪</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>事项跟踪</h1>
<p><a href="${pageContext.request.contextPath}/platform/workflow/workbench/workbenchcontroller/underwaymain">工作台</a></p>
<table border="0" cellpadding="6"><tr>
<td valign="top"><h2>流程类型</h2><div id="types"></div></td>
<td valign="top"><h2>待办（按步骤）<span id="cur"></span></h2><div id="steps"></div></td>
</tr></table>
<pre id="out"></pre>
<script>
var WB = '/platform/workflow/workbench/workbenchcontroller/';
var WTYHID = '<c:out value="${param.WTYHID}"/>';
function loadTypes() {
  postJson(WB + 'querybtunderwayworkflowtypes' + (WTYHID ? '?WTYHID=' + encodeURIComponent(WTYHID) : ''), {}, function (r) {
    document.getElementById('types').innerHTML = '<p><a href="#" onclick="return loadSteps(\'\')">全部</a></p>'
      + table(r, [['LCMC', '流程', function (t) { return '<a href="#" onclick="return loadSteps(\'' + esc(t.LCLXBH) + '\')">' + esc(t.LCMC) + '</a>'; }], ['CNT', '待办数']]);
  });
}
function loadSteps(lclxbh) {
  document.getElementById('cur').textContent = lclxbh ? '：' + lclxbh : '';
  var b = {};
  if (lclxbh) { b.LCLXBH = lclxbh; }
  if (WTYHID) { b.WTYHID = WTYHID; }
  postJson(WB + 'querybtunderwayworkflow', b, function (r) {
    var h = '';
    for (var k in r) {
      if (!r.hasOwnProperty(k) || k === 'token') { continue; }
      var p = k.split('###');
      h += '<h3>' + esc(p[1]) + '（' + esc(p[0]) + '）' + r[k].length + ' 件</h3>' + table(r[k], [['LCMC', '流程'], ['RWMC', '任务'],
        ['BZQX_MINUTE', '步骤期限'], ['STEPREMAIN_HOUR', '剩余小时'], ['RWQX', '任务期限'],
        ['CS', '状态', function (t) { return t.BJ == 1 ? '报警' : (t.CS == 1 ? '超时' : '正常'); }],
        ['BZBH', '办理', function (t) { return '<a href="' + CTX + WB + 'workflowinfo/' + encodeURIComponent(t.BZBH) + '">办理</a>'; }]]);
    }
    document.getElementById('steps').innerHTML = h || '<p>没有待办任务</p>';
  });
  return false;
}
loadTypes();
loadSteps('');
</script>
</body>
</html>
