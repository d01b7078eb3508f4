<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>我的消息</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>我的消息</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<script>
// WebSocket of 008's server: bind the signed-in user, then receive pushed messages (and send, on the send page)
var WS_URL = '${applicationScope.wsUrl}', ME = '${sessionScope.SESSION_USER_ID}', socket = null;
function connect(onMessage) {
  if (!WS_URL) { return; }
  socket = new WebSocket(WS_URL);
  socket.onopen = function () { socket.send(JSON.stringify({wsOperateType: 'platform.bindUser', fsyhid: ME})); };
  socket.onmessage = function (e) { if (onMessage) { onMessage(JSON.parse(e.data)); } };
}
</script>
<p>未读：<span id="unread"></span> <button onclick="refresh()">刷新</button></p>
<form onsubmit="return send('/platform/message/messagecontroller/findcurusermessage', this, 'list')">
  接收状态 <select name="jszt"><option value="">全部</option><option value="1">未接收</option><option value="2">已接收</option></select>
  阅读状态 <select name="ydzt"><option value="">全部</option><option value="1">未读</option><option value="2">忽略</option><option value="3">已读</option></select>
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<form onsubmit="return act(this)">
  消息序号（逗号分隔） <input name="xxxhs" data-type="list" required>
  <select name="op"><option value="receivemessage">接收</option><option value="readmessage">已读</option><option value="ignoremessage">忽略</option></select> <button>提交</button>
</form>
<button onclick="postJson('/platform/message/messagecontroller/readallmessage', {}, function(r){show('out', r); refresh();})">全部已读</button>
<form onsubmit="return send('/platform/message/messagecontroller/getcurusermessage', this, 'out')">消息序号 <input name="xh" required> <button>查看</button></form>
<pre id="out"></pre>
<h2>推送</h2>
<pre id="push"></pre>
<script>
function refresh() { postJson('/platform/message/messagecontroller/getcuruserunreadmsgcount', {}, function (r) { document.getElementById('unread').textContent = r; }); }
function act(form) { var o = formData(form); postJson('/platform/message/messagecontroller/' + o.op, {xxxhs: o.xxxhs}, function (r) { show('out', r); refresh(); }); return false; }
refresh();
connect(function (m) { document.getElementById('push').textContent += JSON.stringify(m) + '\n'; refresh(); });
</script>
</body>
</html>
