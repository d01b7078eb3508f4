<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="org.apache.struts.action.DynaActionForm,org.apache.commons.lang.StringEscapeUtils,org.apache.commons.beanutils.PropertyUtils"%><%--
  移动客户端版本发布（MaintPublishVersionAction）：上传 APK 保存为 <序号>.apk，维护 T_EMOP_FBBBXX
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
	DynaActionForm form = (DynaActionForm) pageContext.findAttribute("publishVersionForm");
	Object bean = form == null ? null : form.get("bean");
	Object token = request.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY);
%><html>
<head><title>客户端版本发布</title></head>
<body>
<h3>客户端版本发布</h3>
<p><%= m(request.getAttribute("PAGE_MESSAGE")) %> <%= m(request.getAttribute("ACTION_MESSAGE")) %> <%= m(request.getAttribute("ACTION_ERROR")) %></p>
<form action="<%= request.getContextPath() %>/mobile/system/publishVersion.do" method="post" enctype="multipart/form-data">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= token == null ? "" : token %>"/>
<table>
<tr><td>序号（空时自动生成）</td><td><input type="text" name="bean.xh" value="<%= v(bean, "xh") %>"/></td></tr>
<tr><td>版本名称</td><td><input type="text" name="bean.bbmc" value="<%= v(bean, "bbmc") %>"/></td></tr>
<tr><td>版本号</td><td><input type="text" name="bean.bbh" value="<%= v(bean, "bbh") %>"/></td></tr>
<tr><td>下载地址</td><td><input type="text" name="bean.xzdz" value="<%= v(bean, "xzdz") %>"/></td></tr>
<tr><td>备注</td><td><textarea name="bean.bz" rows="3" cols="60"><%= v(bean, "bz") %></textarea></td></tr>
<tr><td>安装文件（APK）</td><td><input type="file" name="bean.apkfile"/></td></tr>
<tr><td>文件大小</td><td><%= v(bean, "bbdx") %></td></tr>
<tr><td>下载次数</td><td><%= v(bean, "xzcs") %></td></tr>
<tr><td>创建时间</td><td><%= v(bean, "cjsj") %></td></tr>
<tr><td>创建人</td><td><%= v(bean, "cjr") %></td></tr>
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
