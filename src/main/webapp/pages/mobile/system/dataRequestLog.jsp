<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  移动终端请求记录（DataRequestLogService）：T_EMOP_QQJLB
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("dataRequestLogForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>移动终端请求记录</title></head>
<body>
<h3>移动终端请求记录</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/mobile/system/dataRequestLog.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>记录编号</td><td><input type="text" name="bean.tbbh" value="<%= v(bean, "tbbh") %>"/></td></tr>
<tr><td>用户</td><td><input type="text" name="bean.dqyh" value="<%= v(bean, "dqyh") %>"/></td></tr>
<tr><td>终端编号</td><td><input type="text" name="bean.khdbh" value="<%= v(bean, "khdbh") %>"/></td></tr>
<tr><td>SIM卡号</td><td><input type="text" name="bean.sjh" value="<%= v(bean, "sjh") %>"/></td></tr>
<tr><td>服务名称</td><td><input type="text" name="bean.fwmc" value="<%= v(bean, "fwmc") %>"/></td></tr>
<tr><td>数据库名称</td><td><input type="text" name="bean.sjkmc" value="<%= v(bean, "sjkmc") %>"/></td></tr>
<tr><td>表名</td><td><input type="text" name="bean.bm" value="<%= v(bean, "bm") %>"/></td></tr>
<tr><td>响应大小</td><td><input type="text" name="bean.xydx" value="<%= v(bean, "xydx") %>"/></td></tr>
<tr><td>请求时间</td><td><%= v(bean, "qqsj") %></td></tr>
<tr><td>响应时间</td><td><%= v(bean, "xysj") %></td></tr>
<tr><td>耗时（毫秒）</td><td><%= v(bean, "hssj") %></td></tr>
<tr><td>组织</td><td><%= v(bean, "orgid") %></td></tr>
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
