<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.apache.commons.beanutils.DynaBean,org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dynaform.entity.DefaultDynaFormProcessor,com.fenrito.platform.dynaform.entity.Dynaform,com.fenrito.platform.dynaform.entity.DynaformFactory,com.fenrito.platform.dynaform.entity.DynaformField" %>
<%-- 旧版动态表单（DynaformFactory.getForm，定义 T_XTGL_DTBD、字段 T_XTGL_DTBD_BDZD、用户表 T_XTGL_DTBD_YHB）：参数 formId（表单编号）、
     method（init 新建；insert、update、save、delete 写入；不给时按主键字段的参数读出记录），由 DefaultDynaFormProcessor.centerProcessor
     处理，各字段以其输入组件显示。字段的参数名为字段编号（T_XTGL_DTBD_BDZD.XH）；写入时校验防重复提交的令牌。 --%>
<%
	String formId = request.getParameter("formId");
	Dynaform form = formId == null || formId.length() == 0 ? null : DynaformFactory.getInstance().getForm(formId);
	DynaBean bean = form == null ? null : new DefaultDynaFormProcessor().centerProcessor(form, request);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>动态表单</title>
</head>
<body>
<% if (form == null) { %>
<p>请给出参数 formId（表单编号）。</p>
<form method="get"><input name="formId"> <input type="hidden" name="method" value="init"> <button>打开表单</button></form>
<% } else { %>
<h2><%= StringEscapeUtils.escapeHtml(String.valueOf(form.getTitle())) %></h2>
<p id="message" style="color:red"><%= request.getAttribute("ACTION_ERROR") == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("ACTION_ERROR"))) %></p>
<form method="post">
<input type="hidden" name="formId" value="<%= StringEscapeUtils.escapeHtml(formId) %>">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= StringEscapeUtils.escapeHtml(String.valueOf(session.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY))) %>">
<table>
<% for (DynaformField field : form.getFields()) { %>
<tr><td><%= StringEscapeUtils.escapeHtml(String.valueOf(field.getTitle())) %></td><td><%= field.getComponent().show(field, request, bean) %></td></tr>
<% } %>
</table>
<button name="method" value="insert">新增</button>
<button name="method" value="update">修改</button>
<button name="method" value="save">保存</button>
<button name="method" value="delete">删除</button>
</form>
<% } %>
</body>
</html>
