<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询页样式</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>查询页样式</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>配置序号：<span id="xh"><c:out value="${XH}"/></span></p>
<pre id="cur"></pre>
<script>postJson('/common/component/queryservice/design/controller/dynamicquerycontroller/getformconfig', {XH: document.getElementById('xh').textContent, pageNum: 1, pageSize: 1}, function (r) {
  var c = (r.list || [])[0] || {}; show('cur', c['YS'] || ''); document.getElementById('val').value = c['YS'] || ''; });</script>
<form onsubmit="return send('/common/component/queryservice/design/controller/dynamicquerycontroller/saveformconfig', this, 'out')">
  <input type="hidden" name="XH" value="<c:out value='${XH}'/>"> 样式（CSS）<br><textarea id="val" name="YS" rows="10" cols="100"></textarea><br>
  <button>保存</button>
</form>
<pre id="out"></pre>
<p><a href="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/dynamicquerypage">返回</a></p>
</body>
</html>
