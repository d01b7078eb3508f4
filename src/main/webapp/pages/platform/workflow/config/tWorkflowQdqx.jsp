<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 流程启动权限维护：Struts 动作 /workflow/maintTWorkflowQdqx.do（method=init|insert|selected|update|delete），表单 tWorkflowQdqxForm 的属性 bean 为 TWorkflowQdqx --%>
<c:set var="f" value="${requestScope.tWorkflowQdqxForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程启动权限维护</title>
</head>
<body>
<h2>流程启动权限维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowQdqx.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>lcbh</td><td><input name="bean.lcbh" value="${fn:escapeXml(f.map.bean.lcbh)}" size="50"></td></tr>
	<tr><td>yhzbh</td><td><input name="bean.yhzbh" value="${fn:escapeXml(f.map.bean.yhzbh)}" size="50"></td></tr>
	<tr><td>pxh</td><td><input name="bean.pxh" value="${fn:escapeXml(f.map.bean.pxh)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowQdqx.do?method=init">新建</a>
</form>
</body>
</html>
