<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  消息主题编辑（TopicAction）：viewTopic 按 xh 读取，saveTopic 新增，updateTopic 修改 T_ADMIN_MSG_TOPIC
--%><%!
	private String v(Object bean, String name) {
		if (bean == null) {
			return "";
		}
		try {
			Object value = PropertyUtils.getProperty(bean, name);
			if (value instanceof java.util.Date) {
				value = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value);
			}
			return value == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(value));
		} catch (Exception e) {
			return "";
		}
	}

	private String m(Object message) {
		return message == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(message));
	}
%><%
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("msgTopicForm");
	Object bean = form == null ? null : form.get("model");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>消息主题</title></head>
<body>
<h3>消息主题</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/platform/activemq/topic.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>序号（修改时必填）</td><td><input type="text" name="model.xh" value="<%= v(bean, "xh") %>"/></td></tr>
<tr><td>主题标志</td><td><input type="text" name="model.ztbz" value="<%= v(bean, "ztbz") %>"/></td></tr>
<tr><td>主题名称</td><td><input type="text" name="model.ztmc" value="<%= v(bean, "ztmc") %>"/></td></tr>
<tr><td>主题描述</td><td><textarea name="model.ztms" rows="3" cols="60"><%= v(bean, "ztms") %></textarea></td></tr>
<tr><td>排序号</td><td><input type="text" name="model.pxh" value="<%= v(bean, "pxh") %>"/></td></tr>
</table>
<select name="method">
	<option value="saveTopic">新增</option>
	<option value="updateTopic">修改</option>
</select>
<input type="submit" value="提交"/>
</form>
<form action="<%= request.getContextPath() %>/platform/activemq/topic.do" method="get"><input type="hidden" name="method" value="viewTopic"/>序号 <input type="text" name="xh"/> <input type="submit" value="查看"/></form>
</body>
</html>
