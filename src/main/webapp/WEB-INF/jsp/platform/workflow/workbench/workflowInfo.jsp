<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>流程办理</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>流程办理：步骤 <c:out value="${stepId}"/></h1>
<p><a href="${pageContext.request.contextPath}/platform/workflow/workbench/workbenchcontroller/underwaymain">工作台</a></p>
<form id="f" onsubmit="return load()">
  <input type="hidden" name="stepId" value="<c:out value="${stepId}"/>">
  <input type="hidden" name="WTYHID" value="<c:out value="${param.WTYHID}"/>">
  按钮组一 <input name="types1" size="50" value="home, historyList, imageView, attachmentInfo"><br>
  按钮组二 <input name="types2" size="50" value="sendBack, transition, autoTransition, helper, reader, copyReader, turnDeal"><br>
  按钮组三 <input name="types3" size="50" value="singleFinish, finish"><br>
  显示方式 <select name="SHOW"><option value="">办理</option><option value="leader">领导查看</option></select>
  <label><input type="checkbox" name="view" value="true">只读</label>
  <button>刷新</button>
</form>
<h2>按钮</h2>
<div id="buttons"></div>
<h2>表单动作</h2>
<div id="actions"></div>
<h2>下一步处理人</h2>
<div id="users"></div>
<p id="finish"></p>
<p><button onclick="return detail()">业务详情地址</button> <button onclick="return stepInfo()">步骤信息</button></p>
<pre id="out"></pre>
<script>
var WB = '/platform/workflow/workbench/workbenchcontroller/';
var STEP = '<c:out value="${stepId}"/>';
function link(b) {
  var u = b.url || '';
  var href = /^(\/|http)/.test(u) ? u : null;
  return href ? '<a href="' + esc(href) + '">' + esc(b.desc) + '</a>' : esc(b.desc) + (u ? ' <code>' + esc(u) + '</code>' : '');
}
function buttons(list) {
  var h = '';
  for (var i = 0; list && i < list.length; i++) { h += '[' + link(list[i]) + '] '; }
  return h;
}
function load() {
  postJson(WB + 'findworkflowinfo', formJson(document.getElementById('f')), function (r) {
    if (!r || r.buttons1 === undefined) { show('out', r); return; }
    document.getElementById('buttons').innerHTML = '<p>' + buttons(r.buttons1) + '</p><p>' + buttons(r.buttons2) + '</p><p>' + buttons(r.stepBtns) + '</p><p>' + buttons(r.buttons3) + '</p>';
    document.getElementById('actions').innerHTML = table(r.actions, [['desc', '动作', function (a) { return '<a href="' + esc(a.url) + '">' + esc(a.desc) + '</a>'; }],
      ['actionFinishedState', '已完成', function (a) { return a.actionFinishedState === undefined ? '' : (a.actionFinishedState === '1' ? '是' : '否'); }]]);
    document.getElementById('users').innerHTML = table(r.userList, [['stepDesc', '步骤'], ['actionDesc', '动作'], ['setpUserYhcw', '处理人'],
      ['delegateUserYhcw', '委托办理人'], ['userId', '用户ID']]);
    document.getElementById('finish').textContent = r.canfinish ? '本步骤可以结束流程' : '';
  });
  return false;
}
function detail() {
  postJson(WB + 'getdetailurl', {BZBH: STEP, flowType: 'workflow'}, function (r) {
    show('out', r);
    if (r && r.url) { document.getElementById('out').innerHTML += '\n<a href="' + CTX + esc(r.url) + '">打开</a>'; }
  });
  return false;
}
function stepInfo() {
  var b = formJson(document.getElementById('f'));
  postJson(WB + 'findworkflowstepinfo', {stepId: STEP, SHOW: b.SHOW}, function (r) {
    if (r && r.USER_CACHE) { delete r.USER_CACHE; }
    show('out', r);
  });
  return false;
}
postJson(WB + 'judgefreeflow', {BZBH: STEP}, function () { load(); });
</script>
</body>
</html>
