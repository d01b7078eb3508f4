<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 步骤前后关系维护：Struts 动作 /workflow/maintTWorkflowBzyfbzgx.do（method=init|insert|selected|update|delete），表单 tWorkflowBzyfbzgxForm 的属性 bean 为 TWorkflowBzyfbzgx --%>
<c:set var="f" value="${requestScope.tWorkflowBzyfbzgxForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤前后关系维护</title>
</head>
<body>
<h2>步骤前后关系维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowBzyfbzgx.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>bzbh</td><td><input name="bean.bzbh" value="${fn:escapeXml(f.map.bean.bzbh)}" size="50"></td></tr>
	<tr><td>fbzbh</td><td><input name="bean.fbzbh" value="${fn:escapeXml(f.map.bean.fbzbh)}" size="50"></td></tr>
	<tr><td>pxh</td><td><input name="bean.pxh" value="${fn:escapeXml(f.map.bean.pxh)}" size="50"></td></tr>
	<tr><td>bzmc</td><td><input name="bean.bzmc" value="${fn:escapeXml(f.map.bean.bzmc)}" size="50"></td></tr>
	<tr><td>sfkyhbbx</td><td><input name="bean.sfkyhbbx" value="${fn:escapeXml(f.map.bean.sfkyhbbx)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowBzyfbzgx.do?method=init">新建</a>
</form>
</body>
</html>
