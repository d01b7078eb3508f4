<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.apache.commons.lang.StringEscapeUtils,java.net.URLEncoder"%><%--
  FileSteamUpload 的上传页面（servlet 没有 upload 参数时转到这里）。先用第一个表单选择上传方式和参数，
  第二个表单把文件以多部分表单提交给 servlet，参数放在地址中（servlet 自己解析请求体）。
  uploadType=documentCenter：id、type、folderId、fileName；uploadType=workflow：lcbh、lcslbh、bzbh、bzdybh、workflowAttachmentBh、fileName
--%><%!
	private String p(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}

	private String q(HttpServletRequest request, String name) throws java.io.UnsupportedEncodingException {
		return name + "=" + URLEncoder.encode(p(request, name), "UTF-8");
	}

	private String e(HttpServletRequest request, String name) {
		return StringEscapeUtils.escapeHtml(p(request, name));
	}
%><%
	String[] names = { "uploadType", "id", "type", "folderId", "fileName", "lcbh", "lcslbh", "bzbh", "bzdybh", "workflowAttachmentBh" };
	StringBuilder action = new StringBuilder(request.getContextPath()).append("/fileSteamUpload?upload=1");
	for (String name : names) {
		action.append('&').append(q(request, name));
	}
%><html>
<head><title>上传文件</title></head>
<body>
<h3>上传文件</h3>
<form action="<%= request.getContextPath() %>/fileupload.jsp" method="get">
<table>
<tr><td>上传方式</td><td><select name="uploadType">
	<option value="documentCenter"<%= "workflow".equals(p(request, "uploadType")) ? "" : " selected=\"selected\"" %>>文档中心</option>
	<option value="workflow"<%= "workflow".equals(p(request, "uploadType")) ? " selected=\"selected\"" : "" %>>流程步骤附件</option>
</select></td></tr>
<tr><td>文件名（空时按时间命名为 jpg）</td><td><input type="text" name="fileName" value="<%= e(request, "fileName") %>"/></td></tr>
<tr><td>业务记录ID</td><td><input type="text" name="id" value="<%= e(request, "id") %>"/></td></tr>
<tr><td>业务类型</td><td><input type="text" name="type" value="<%= e(request, "type") %>"/></td></tr>
<tr><td>文件夹ID</td><td><input type="text" name="folderId" value="<%= e(request, "folderId") %>"/></td></tr>
<tr><td>流程编号</td><td><input type="text" name="lcbh" value="<%= e(request, "lcbh") %>"/></td></tr>
<tr><td>流程实例编号</td><td><input type="text" name="lcslbh" value="<%= e(request, "lcslbh") %>"/></td></tr>
<tr><td>步骤编号</td><td><input type="text" name="bzbh" value="<%= e(request, "bzbh") %>"/></td></tr>
<tr><td>步骤定义编号</td><td><input type="text" name="bzdybh" value="<%= e(request, "bzdybh") %>"/></td></tr>
<tr><td>步骤附件编号</td><td><input type="text" name="workflowAttachmentBh" value="<%= e(request, "workflowAttachmentBh") %>"/></td></tr>
</table>
<input type="submit" value="确定参数"/>
</form>
<form action="<%= StringEscapeUtils.escapeHtml(action.toString()) %>" method="post" enctype="multipart/form-data">
文件 <input type="file" name="file"/>
<input type="submit" value="上传"/>
</form>
</body>
</html>
