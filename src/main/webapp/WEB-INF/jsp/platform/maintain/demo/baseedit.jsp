<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>示例用户编辑</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>示例用户编辑</h1>
<p><a href="${pageContext.request.contextPath}/platform/maintain/demo/democontroller/basegrid">示例用户列表</a></p>
<c:if test="${not empty stepInfo}">
<h2>流程步骤</h2>
<table border="1" cellpadding="3">
  <tr><th>流程类型</th><td><c:out value="${lcbh}"/></td><th>流程实例</th><td><c:out value="${lcslbh}"/></td></tr>
  <tr><th>步骤定义</th><td><c:out value="${bzdybh}"/></td><th>步骤实例</th><td><c:out value="${bzbh}"/></td></tr>
  <tr><th>业务编号</th><td><c:out value="${businessId}"/></td><th>步骤状态</th><td><c:out value="${stepInfo.statusCode}"/> <c:out value="${stepInfo.statusDetailCode}"/></td></tr>
  <tr><th>下一步骤</th><td><c:out value="${nextstep}"/></td><th>办理</th><td>
    <c:if test="${not empty bzbh and bzbh ne 'null'}"><a href="${pageContext.request.contextPath}/platform/workflow/workbench/workbenchcontroller/workflowinfo/<c:out value="${bzbh}"/>">办理页面</a></c:if></td></tr>
</table>
<p>当前用户：<code><c:out value="${userInfo}"/></code></p>
</c:if>
<form id="user">
  用户ID <input name="YHID" readonly size="36"><br>
  账号 <input name="XTZH"> 姓名 <input name="YHMC"> 密码 <input name="YHMM" type="password"><br>
  性别 <select name="XB"><option value="1">男</option><option value="0">女</option></select>
  有效 <select name="SFYX"><option value="1">有效</option><option value="0">无效</option></select>
  部门序号 <input name="BMBH" size="8"> 部门角色 <input name="SFLD" placeholder="WORKER#DEPT_LEADER"> 拼音简写 <input name="PYJX" size="8"><br>
  授权开始 <input name="SQKSSJ" type="date"> 授权截止 <input name="SQJZSJ" type="date"><br>
  流程类型 <input name="LCBH" size="10">
</form>
<p>
  <button onclick="return save('/platform/maintain/demo/democontroller/adduser')">新增</button>
  <button onclick="return save('/platform/maintain/demo/democontroller/updateuser')">修改</button>
  <button onclick="return start()">保存并发起流程</button>
</p>
<pre id="out"></pre>
<div id="steps"></div>
<script>
var YHID = '<c:out value="${not empty yhid ? yhid : businessId}"/>';
var LCBH = '<c:out value="${not empty lcbh ? lcbh : param.lcbh}"/>';
var form = document.getElementById('user');
function day(v) {
  if (v === null || v === undefined || v === '') { return ''; }
  var d = (typeof v === 'number') ? new Date(v) : null;
  if (!d) { return String(v).substring(0, 10); }
  function p(n) { return n < 10 ? '0' + n : '' + n; }
  return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate());
}
function fill(u) {
  for (var i = 0; i < form.elements.length; i++) {
    var e = form.elements[i];
    if (e.name && u[e.name] !== undefined && u[e.name] !== null) { e.value = (e.name === 'SQKSSJ' || e.name === 'SQJZSJ') ? day(u[e.name]) : u[e.name]; }
  }
}
function body() { var b = formJson(form); delete b.LCBH; return b; }
function save(url) { postJson(url, body(), function (r) { show('out', r); }); return false; }
function start() {
  var b = body();
  b.LCBH = form.elements['LCBH'].value;
  postJson('/platform/maintain/demo/democontroller/startworkflow', b, function (r) {
    show('out', r);
    if (r && r.currentStepIds) {
      var h = '<p>当前步骤：';
      for (var i = 0; i < r.currentStepIds.length; i++) {
        h += ' <a href="' + CTX + '/platform/workflow/workbench/workbenchcontroller/workflowinfo/' + encodeURIComponent(r.currentStepIds[i]) + '">' + esc(r.currentStepIds[i]) + '</a>';
      }
      document.getElementById('steps').innerHTML = h + '</p>';
    }
  });
  return false;
}
form.elements['LCBH'].value = LCBH;
if (YHID && YHID !== 'null') {
  postJson('/platform/maintain/demo/democontroller/finduserbyid', {YHID: YHID}, function (r) { if (r && r.YHID) { fill(r); } else { show('out', r); } });
}
</script>
</body>
</html>
