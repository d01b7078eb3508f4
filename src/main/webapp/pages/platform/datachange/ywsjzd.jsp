<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  数据交换业务字典（MaintTComnSjjhYwsjzdAction）：T_COMN_SJJH_YWSJZD，ajaxUpdateCash 重新加载字典缓存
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("sjjhYwsjzdForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>数据交换业务字典</title></head>
<body>
<h3>数据交换业务字典</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/platform/datachange/ywsjzd.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>代码集编号</td><td><input type="text" name="bean.dmjbh" value="<%= v(bean, "dmjbh") %>"/></td></tr>
<tr><td>代码</td><td><input type="text" name="bean.dm" value="<%= v(bean, "dm") %>"/></td></tr>
<tr><td>代码内容</td><td><input type="text" name="bean.dmnr" value="<%= v(bean, "dmnr") %>"/></td></tr>
<tr><td>父代码</td><td><input type="text" name="bean.fdm" value="<%= v(bean, "fdm") %>"/></td></tr>
<tr><td>排序号</td><td><input type="text" name="bean.pxm" value="<%= v(bean, "pxm") %>"/></td></tr>
<tr><td>是否有效（1是）</td><td><input type="text" name="bean.sfyx" value="<%= v(bean, "sfyx") %>"/></td></tr>
<tr><td>备注</td><td><textarea name="bean.bz" rows="3" cols="60"><%= v(bean, "bz") %></textarea></td></tr>
</table>
<select name="method">
	<option value="selected">查询（按主键）</option>
	<option value="insert">新增</option>
	<option value="update">修改</option>
	<option value="delete">删除</option>
	<option value="init">新建（清空）</option>
	<option value="ajaxUpdateCash">重新加载字典</option>
</select>
<input type="submit" value="提交"/>
</form>
</body>
</html>
