<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  消息主题配置（TAdminMsgTopicService）：T_ADMIN_MSG_TOPIC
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("msgTopicConfigForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>消息主题配置</title></head>
<body>
<h3>消息主题配置</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/platform/config/activemq/topic.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>序号</td><td><input type="text" name="bean.xh" value="<%= v(bean, "xh") %>"/></td></tr>
<tr><td>主题标志</td><td><input type="text" name="bean.ztbz" value="<%= v(bean, "ztbz") %>"/></td></tr>
<tr><td>主题名称</td><td><input type="text" name="bean.ztmc" value="<%= v(bean, "ztmc") %>"/></td></tr>
<tr><td>排序号</td><td><input type="text" name="bean.pxh" value="<%= v(bean, "pxh") %>"/></td></tr>
<tr><td>主题描述</td><td><textarea name="bean.ztms" rows="3" cols="60"><%= v(bean, "ztms") %></textarea></td></tr>
</table>
<select name="method">
	<option value="selected">查询（按主键）</option>
	<option value="insert">新增</option>
	<option value="update">修改</option>
	<option value="delete">删除</option>
	<option value="init">新建（清空）</option>
</select>
<input type="submit" value="提交"/>
</form>
</body>
</html>
