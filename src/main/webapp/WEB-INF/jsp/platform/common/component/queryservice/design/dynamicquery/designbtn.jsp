<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询页按钮</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>查询页按钮</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>配置序号：<span id="xh"><c:out value="${XH}"/></span>，类型：<c:out value="${LX}"/></p>
<p>按钮在列表配置的 buttons 中：[{"btnId","key","displayName","type","function","index","className"}]。</p>
<pre id="cur"></pre>
<form onsubmit="return saveButtons(this)">按钮（JSON 数组）<br><textarea name="buttons" rows="8" cols="100">[]</textarea><br><button>保存</button></form>
<pre id="out"></pre>
<script>
var CFG = {};
postJson('/common/component/queryservice/design/controller/dynamicquerycontroller/getformconfig', {XH: document.getElementById('xh').textContent, pageNum: 1, pageSize: 1}, function (r) {
  var c = (r.list || [])[0] || {}; CFG = c.PZLB ? JSON.parse(c.PZLB) : {}; show('cur', CFG.buttons || []);
  document.forms[0].buttons.value = JSON.stringify(CFG.buttons || []);
});
function saveButtons(form) {
  CFG.buttons = JSON.parse(form.buttons.value);
  postJson('/common/component/queryservice/design/controller/dynamicquerycontroller/saveformconfig', {XH: document.getElementById('xh').textContent, PZLB: JSON.stringify(CFG)}, function (r) { show('out', r); });
  return false;
}
</script>
<p><a href="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/dynamicquerypage">返回</a></p>
</body>
</html>
