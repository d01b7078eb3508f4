<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>消息列表</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>消息列表</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<form onsubmit="return send('/platform/message/messagecontroller/findmessage', this, 'list')">
  标题 <input name="xxbt"> 类型 <input name="xxlx" size="8"> 发送人 <input name="fsyhid" size="8">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>查询</button>
</form>
<form onsubmit="location.href = CTX + '/platform/message/messagecontroller/messagedetail/' + encodeURIComponent(this.xh.value); return false;">消息序号 <input name="xh" required> <button>详情</button></form>
<pre id="list"></pre>
<h2>在线用户</h2>
<button onclick="postJson('/platform/message/messagecontroller/getonlineusercount', {}, function(r){show('online', r);})">人数</button>
<button onclick="postJson('/platform/message/messagecontroller/findonlineusers', {}, function(r){show('online', r);})">名单</button>
<pre id="online"></pre>
<p><a href="${pageContext.request.contextPath}/platform/message/messagecontroller/messagesend">发送消息</a></p>
</body>
</html>
