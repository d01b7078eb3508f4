<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  数据交换表定义（MaintTComnSjjhDefineAction）：T_COMN_SJJH_DEFINE，ajaxUpdateCash 重新加载表定义缓存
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("sjjhDefineForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>数据交换表定义</title></head>
<body>
<h3>数据交换表定义</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/platform/datachange/define.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>序号</td><td><input type="text" name="bean.xh" value="<%= v(bean, "xh") %>"/></td></tr>
<tr><td>表定义标识（KEY）</td><td><input type="text" name="bean.tkey" value="<%= v(bean, "tkey") %>"/></td></tr>
<tr><td>业务表名</td><td><input type="text" name="bean.tname" value="<%= v(bean, "tname") %>"/></td></tr>
<tr><td>主键字段</td><td><input type="text" name="bean.zj" value="<%= v(bean, "zj") %>"/></td></tr>
<tr><td>系统类型</td><td><input type="text" name="bean.xtlx" value="<%= v(bean, "xtlx") %>"/></td></tr>
<tr><td>业务类型</td><td><input type="text" name="bean.ywlx" value="<%= v(bean, "ywlx") %>"/></td></tr>
<tr><td>是否有效（1是 0否）</td><td><input type="text" name="bean.sfyx" value="<%= v(bean, "sfyx") %>"/></td></tr>
<tr><td>描述</td><td><textarea name="bean.msxx" rows="3" cols="60"><%= v(bean, "msxx") %></textarea></td></tr>
<tr><td>备注</td><td><textarea name="bean.bz" rows="3" cols="60"><%= v(bean, "bz") %></textarea></td></tr>
<tr><td>创建时间</td><td><%= v(bean, "cjsj") %></td></tr>
<tr><td>修改时间</td><td><%= v(bean, "xgsj") %></td></tr>
</table>
<select name="method">
	<option value="selected">查询（按主键）</option>
	<option value="insert">新增</option>
	<option value="update">修改</option>
	<option value="delete">删除</option>
	<option value="init">新建（清空）</option>
	<option value="ajaxUpdateCash">重新加载该表定义</option>
</select>
<input type="submit" value="提交"/>
</form>
<form action="<%= request.getContextPath() %>/platform/datachange/define.do" method="post"><input type="hidden" name="method" value="ajaxUpdateCash"/><input type="hidden" name="refresh" value="refreshAll"/><input type="submit" value="重新加载全部表定义"/></form>
</body>
</html>
