<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  数据交换表字段（TComnSjjhPropertiesService）：T_COMN_SJJH_PROPERTIES，字段类型为 java.sql.Types 的数值（12 字符，3 数字，91 日期）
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("sjjhPropertiesForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>数据交换表字段</title></head>
<body>
<h3>数据交换表字段</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/platform/datachange/properties.do" method="post">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>序号</td><td><input type="text" name="bean.xh" value="<%= v(bean, "xh") %>"/></td></tr>
<tr><td>表定义序号</td><td><input type="text" name="bean.txh" value="<%= v(bean, "txh") %>"/></td></tr>
<tr><td>业务表名</td><td><input type="text" name="bean.tname" value="<%= v(bean, "tname") %>"/></td></tr>
<tr><td>字段名</td><td><input type="text" name="bean.fname" value="<%= v(bean, "fname") %>"/></td></tr>
<tr><td>字段类型</td><td><input type="text" name="bean.ftype" value="<%= v(bean, "ftype") %>"/></td></tr>
<tr><td>长度</td><td><input type="text" name="bean.flength" value="<%= v(bean, "flength") %>"/></td></tr>
<tr><td>精度</td><td><input type="text" name="bean.fjd" value="<%= v(bean, "fjd") %>"/></td></tr>
<tr><td>是否必填（1是）</td><td><input type="text" name="bean.sfbt" value="<%= v(bean, "sfbt") %>"/></td></tr>
<tr><td>默认值</td><td><input type="text" name="bean.defvalue" value="<%= v(bean, "defvalue") %>"/></td></tr>
<tr><td>校验方式</td><td><input type="text" name="bean.jyfs" value="<%= v(bean, "jyfs") %>"/></td></tr>
<tr><td>校验规则</td><td><input type="text" name="bean.tsgz" value="<%= v(bean, "tsgz") %>"/></td></tr>
<tr><td>字段描述</td><td><input type="text" name="bean.fmsxx" value="<%= v(bean, "fmsxx") %>"/></td></tr>
<tr><td>是否查询条件（1是）</td><td><input type="text" name="bean.sfsywtj" value="<%= v(bean, "sfsywtj") %>"/></td></tr>
<tr><td>是否有效（1是）</td><td><input type="text" name="bean.sfyx" value="<%= v(bean, "sfyx") %>"/></td></tr>
<tr><td>备注</td><td><textarea name="bean.bz" rows="3" cols="60"><%= v(bean, "bz") %></textarea></td></tr>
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
