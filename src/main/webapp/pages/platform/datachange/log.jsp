<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  数据交换日志（TComnSjjhLogService）：按序号查看 T_COMN_SJJH_LOG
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("sjjhLogForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>数据交换日志</title></head>
<body>
<h3>数据交换日志</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/platform/datachange/log.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>序号</td><td><input type="text" name="bean.xh" value="<%= v(bean, "xh") %>"/></td></tr>
<tr><td>请求IP</td><td><%= v(bean, "ip") %></td></tr>
<tr><td>开始时间</td><td><%= v(bean, "kssj") %></td></tr>
<tr><td>结束时间</td><td><%= v(bean, "jssj") %></td></tr>
<tr><td>耗时（毫秒）</td><td><%= v(bean, "zxhms") %></td></tr>
<tr><td>结果（1成功）</td><td><%= v(bean, "czjg") %></td></tr>
<tr><td>描述</td><td><%= v(bean, "msxx") %></td></tr>
<tr><td>系统类型</td><td><%= v(bean, "xtlx") %></td></tr>
</table>
<select name="method">
	<option value="selected">查询（按序号）</option>
</select>
<input type="submit" value="提交"/>
</form>
</body>
</html>
