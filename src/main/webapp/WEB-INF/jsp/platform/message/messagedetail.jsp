<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>消息详情</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>消息详情</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>消息序号：<span id="xh"><c:out value="${xh}"/></span></p>
<pre id="msg"></pre>
<h2>接收情况（接收 1 未接收 2 已接收；阅读 1 未读 2 忽略 3 已读）</h2>
<pre id="rec"></pre>
<script>
var XH = document.getElementById('xh').textContent;
postJson('/platform/message/messagecontroller/getmessage', {xh: XH}, function (r) { show('msg', r); });
postJson('/platform/message/messagecontroller/findreception', {xxxh: XH, pageNum: 1, pageSize: 100}, function (r) { show('rec', r); });
</script>
<p><a href="${pageContext.request.contextPath}/platform/message/messagecontroller/messagelist">返回</a></p>
</body>
</html>
