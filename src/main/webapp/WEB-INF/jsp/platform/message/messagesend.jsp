<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="platform" uri="http://www.fenrito.com/tags/platform" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>发送消息</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>发送消息</h1>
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
<p>WebSocket：<c:out value="${applicationScope.wsUrl}"/>（消息先保存，再推送给在线的接收人）</p>
<form onsubmit="return sendMessage(this)">
  接收人账号（逗号分隔，空为全部用户） <input name="jsyhids" data-type="list"> 类型 <input name="xxlx" value="notice" size="8"><br>
  标题 <input name="xxbt" required size="40"> 链接 <input name="lj" size="40"><br>
  内容<br><textarea name="xxnr" rows="4" cols="80" required></textarea><br>
  <button>发送</button>
</form>
<pre id="out"></pre>
<script>
connect(function (m) { document.getElementById('out').textContent += '推送：' + JSON.stringify(m) + '\n'; });
function sendMessage(form) {
  var o = formData(form);
  o.wsOperateType = 'platform.sendMessage'; o.fsyhid = ME;
  if (!o.jsyhids || !o.jsyhids.length) { delete o.jsyhids; }
  socket.send(JSON.stringify(o));
  document.getElementById('out').textContent += '已发送：' + o.xxbt + '\n';
  return false;
}
</script>
<h2>选择标签（platform:userSelect / platform:popupSelect，由前端指令渲染）</h2>
<platform:userSelect modelName="message.jsyhids" selectClass="col-xs-6" inputClass="form-control" onSelect="onUserSelect"/>
<platform:popupSelect model="message.xxlx" modelName="message.xxlxmc" type="code" dataInfo="MESSAGE_TYPE" multi="false" openTitle="消息类型"/>
<p><a href="${pageContext.request.contextPath}/platform/message/messagecontroller/messagelist">已发消息</a> <a href="${pageContext.request.contextPath}/platform/message/messagecontroller/usermessage">我的消息</a></p>
</body>
</html>
