<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  移动终端白名单（MobileClientService）：维护 T_EMOP_KHDGLB，允许请求为 1 时终端可以请求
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("mobileClientForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>移动终端白名单</title></head>
<body>
<h3>移动终端白名单</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/mobile/system/mobileClient.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>终端编号（IMEI，空时自动生成）</td><td><input type="text" name="bean.khdbh" value="<%= v(bean, "khdbh") %>"/></td></tr>
<tr><td>SIM卡号</td><td><input type="text" name="bean.sjh" value="<%= v(bean, "sjh") %>"/></td></tr>
<tr><td>设备类型</td><td><input type="text" name="bean.sblx" value="<%= v(bean, "sblx") %>"/></td></tr>
<tr><td>用户编号</td><td><input type="text" name="bean.yhbh" value="<%= v(bean, "yhbh") %>"/></td></tr>
<tr><td>用户名称</td><td><input type="text" name="bean.yhmc" value="<%= v(bean, "yhmc") %>"/></td></tr>
<tr><td>部门编号</td><td><input type="text" name="bean.bmbh" value="<%= v(bean, "bmbh") %>"/></td></tr>
<tr><td>当前版本</td><td><input type="text" name="bean.dqbb" value="<%= v(bean, "dqbb") %>"/></td></tr>
<tr><td>允许请求（1是 0否）</td><td><input type="text" name="bean.sfyxqq" value="<%= v(bean, "sfyxqq") %>"/></td></tr>
<tr><td>版本更新时间</td><td><%= v(bean, "bbgxsj") %></td></tr>
<tr><td>创建时间</td><td><%= v(bean, "cjsj") %></td></tr>
<tr><td>修改时间</td><td><%= v(bean, "xgsj") %></td></tr>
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
