<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  消息类型编辑（TypeAction）：viewType 按 xh（新建时 flbxh 为所属主题）读取，saveType 新增，updateType 修改 T_ADMIN_MSG_TYPE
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("msgTypeForm");
	Object bean = form == null ? null : form.get("model");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>消息类型</title></head>
<body>
<h3>消息类型</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/platform/activemq/type.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>序号（修改时必填）</td><td><input type="text" name="model.xh" value="<%= v(bean, "xh") %>"/></td></tr>
<tr><td>名称</td><td><input type="text" name="model.mc" value="<%= v(bean, "mc") %>"/></td></tr>
<tr><td>所属主题序号</td><td><input type="text" name="model.flbxh" value="<%= v(bean, "flbxh") %>"/></td></tr>
<tr><td>排序号</td><td><input type="text" name="model.pxh" value="<%= v(bean, "pxh") %>"/></td></tr>
<tr><td>处理类</td><td><input type="text" name="model.handler" value="<%= v(bean, "handler") %>"/></td></tr>
<tr><td>类型描述</td><td><textarea name="model.xxlxms" rows="3" cols="60"><%= v(bean, "xxlxms") %></textarea></td></tr>
</table>
<select name="method">
	<option value="saveType">新增</option>
	<option value="updateType">修改</option>
</select>
<input type="submit" value="提交"/>
</form>
<form action="<%= request.getContextPath() %>/platform/activemq/type.do" method="get"><input type="hidden" name="method" value="viewType"/>序号 <input type="text" name="xh"/> 所属主题 <input type="text" name="flbxh"/> <input type="submit" value="查看"/></form>
</body>
</html>
