<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.fenrito.platform.dynaform.form.FormData,com.fenrito.platform.dynaform.form.FormFactory,com.fenrito.platform.dynaform.form.IForm" %>
<%-- 动态表单填报页：BasicFormAction（save、delete、saveAndClose、saveAndInsert、saveAndStartWorkflow，参数 formVersionId）
     处理后转到本页（forward page）。请求属性 form 为表单，属性名为表单版本ID的属性为表单数据；直接打开本页时按 formVersionId
     取表单并按请求中的主键参数读出已有记录（同时生成防重复提交的令牌）。从流程启动打开时带参数 LCBH（流程编号），随表单提交，
     “保存并启动流程”以它启动该流程。 --%>
<%
	IForm form = (IForm) request.getAttribute("form");
	String formVersionId = request.getParameter("formVersionId");
	if (form == null && formVersionId != null && formVersionId.length() > 0) {
		form = FormFactory.getInstance().getForm(formVersionId, true);
	}
	FormData data = null;
	if (form != null) {
		data = (FormData) request.getAttribute(form.getFormInfo().getFormVersionId());
		if (data == null) {
			data = form.processDisplayData(request, null);
		}
	}
	request.setAttribute("formObject", form);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>动态表单</title>
</head>
<body>
<% if (form == null) { %>
<p>请给出参数 formVersionId（表单版本ID）。</p>
<form method="get"><input name="formVersionId"> <button>打开表单</button></form>
<% } else { %>
<h2><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(form.getFormInfo().getTitle())) %></h2>
<form method="post" action="${pageContext.request.contextPath}/platform/dynaform/basicForm.do">
<input type="hidden" name="formVersionId" id="formVersionId" value="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(form.getFormInfo().getFormVersionId()) %>">
<% if (request.getParameter("LCBH") != null) { %><input type="hidden" name="LCBH" value="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getParameter("LCBH")) %>"><% } %>
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(session.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY))) %>">
<p style="color:red"><%= request.getAttribute("ERROR_MESSAGE") == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("ERROR_MESSAGE"))) %></p>
<%= form.render(data, false, null) %>
<p>
<button name="method" value="save">保存</button>
<button name="method" value="saveAndInsert">保存并新增</button>
<button name="method" value="saveAndClose">保存并关闭</button>
<button name="method" value="saveAndStartWorkflow">保存并启动流程</button>
<button name="method" value="delete">删除</button>
</p>
</form>
<% } %>
</body>
</html>
