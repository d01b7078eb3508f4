<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  移动终端登录记录（ClientLoginLogService）：T_EMOP_KHDLDJL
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("clientLoginLogForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>移动终端登录记录</title></head>
<body>
<h3>移动终端登录记录</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/mobile/system/clientLoginLog.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>终端编号</td><td><input type="text" name="bean.khdbh" value="<%= v(bean, "khdbh") %>"/></td></tr>
<tr><td>用户</td><td><input type="text" name="bean.yhid" value="<%= v(bean, "yhid") %>"/></td></tr>
<tr><td>登录时间</td><td><input type="text" name="bean.dlsj" value="<%= v(bean, "dlsj") %>"/></td></tr>
<tr><td>SIM卡号</td><td><input type="text" name="bean.sjhm" value="<%= v(bean, "sjhm") %>"/></td></tr>
<tr><td>是否登录成功（1是 0否）</td><td><input type="text" name="bean.sfdlcg" value="<%= v(bean, "sfdlcg") %>"/></td></tr>
<tr><td>登录描述</td><td><textarea name="bean.dlms" rows="3" cols="60"><%= v(bean, "dlms") %></textarea></td></tr>
<tr><td>创建时间</td><td><%= v(bean, "cjsj") %></td></tr>
</table>
<select name="method">
	<option value="insert">新增</option>
	<option value="init">新建（清空）</option>
</select>
<input type="submit" value="提交"/>
</form>
</body>
</html>
