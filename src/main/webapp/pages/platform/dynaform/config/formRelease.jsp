<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.fenrito.platform.dynaform.form.FormFactory,com.fenrito.platform.dynaform.form.IForm" %>
<%-- 发布表单版本（IForm.submitVersion）：版本标记为正式版本，未放到表单上的主键字段补隐藏元素，业务表缺 FORM_VERSION_ID 列时
     增加该列（DBUtils.addColumn），然后重新加载该表单。参数 formVersionId（表单版本ID，T_XTGL_DTBD_BDDY.XH），以 POST 提交。 --%>
<%
	String formVersionId = request.getParameter("formVersionId");
	String message = "";
	if ("POST".equals(request.getMethod()) && formVersionId != null && formVersionId.length() > 0) {
		IForm form = FormFactory.getInstance().getForm(formVersionId, true);
		message = form == null ? "没有获取到表单信息!" : (form.submitVersion() > 0 ? "发布成功!" : "发布失败!");
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>发布表单版本</title>
</head>
<body>
<h2>发布表单版本</h2>
<p id="message"><%= message %></p>
<form method="post">
	表单版本ID <input name="formVersionId" value="<%= formVersionId == null ? "" : org.apache.commons.lang.StringEscapeUtils.escapeHtml(formVersionId) %>">
	<button>发布</button>
</form>
</body>
</html>
