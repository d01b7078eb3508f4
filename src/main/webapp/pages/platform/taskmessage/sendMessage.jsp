<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.fenrito.platform.v3.taskmessage.TaskMsgFactory,com.fenrito.platform.v3.taskmessage.TaskMsgUtils,com.fenrito.platform.v3.taskmessage.bean.TaskMessage" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 发送任务消息：TaskMsgUtils.sendMessage 把消息写入 T_XTGL_TASKMSG_XXB 并发给接收人（T_XTGL_TASKMSG_XXYH），
     业务编号第一次使用时按缺省提醒设置保存其配置（T_XTGL_TASKMSG_CONFIG）。参数 businessId 业务编号、message 消息、
     userIds 接收人（逗号分隔）、messageType 消息类型（1 普通、2 警告、3 报警）、path 详情路径、sms=1 同时发短信。
     参数 sendSms=1：把要发短信的消息放入短信待发表 T_SHORTMESSAGE_TEMP（TaskMsgFactory.sendShortMessage）。
     收到的消息由 /ajax TaskMsgService（queryUserAllMsg、lookMsg、confirmMsg）读取。 --%>
<%
	if ("POST".equals(request.getMethod())) {
		if ("1".equals(request.getParameter("sendSms"))) {
			TaskMsgFactory.getInstance().sendShortMessage();
			request.setAttribute("result", "短信已放入待发表");
		} else {
			TaskMessage taskMessage = new TaskMessage();
			taskMessage.setBusinessId(request.getParameter("businessId"));
			taskMessage.setMessage(request.getParameter("message"));
			taskMessage.setMessageType(request.getParameter("messageType"));
			taskMessage.setPath(request.getParameter("path"));
			taskMessage.setSendShortMessage("1".equals(request.getParameter("sms")));
			String userIds = request.getParameter("userIds");
			boolean sent = TaskMsgUtils.sendMessage(null, taskMessage, userIds == null || userIds.length() == 0 ? new String[0] : userIds.split(","));
			request.setAttribute("result", sent ? "消息已发送" : "消息没有发送（没有接收人）");
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>发送任务消息</title>
</head>
<body>
<h2>发送任务消息</h2>
<c:if test="${not empty result}"><p id="result">${result}</p></c:if>
<form method="post">
<p>业务编号 <input name="businessId"> 接收人 <input name="userIds"> 消息类型 <select name="messageType"><option value="1">普通</option><option value="2">警告</option><option value="3">报警</option></select></p>
<p>消息 <input name="message" size="60"> 详情路径 <input name="path"></p>
<p><label><input type="checkbox" name="sms" value="1"> 发短信</label></p>
<p><button>发送</button></p>
</form>
<form method="post"><p><button name="sendSms" value="1">发送待发短信</button></p></form>
</body>
</html>
