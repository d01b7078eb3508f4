<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 步骤 SQL 脚本维护：Struts 动作 /workflow/maintTWorkflowSqlScript.do（method=init|insert|selected|update|delete），表单 tWorkflowSqlScriptForm 的属性 bean 为 TWorkflowSqlScript --%>
<c:set var="f" value="${requestScope.tWorkflowSqlScriptForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤 SQL 脚本维护</title>
</head>
<body>
<h2>步骤 SQL 脚本维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowSqlScript.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>bzbh</td><td><input name="bean.bzbh" value="${fn:escapeXml(f.map.bean.bzbh)}" size="50"></td></tr>
	<tr><td>sqljb</td><td><input name="bean.sqljb" value="${fn:escapeXml(f.map.bean.sqljb)}" size="50"></td></tr>
	<tr><td>sqlvalues</td><td><input name="bean.sqlvalues" value="${fn:escapeXml(f.map.bean.sqlvalues)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>lcbh</td><td><input name="bean.lcbh" value="${fn:escapeXml(f.map.bean.lcbh)}" size="50"></td></tr>
	<tr><td>sslx</td><td><input name="bean.sslx" value="${fn:escapeXml(f.map.bean.sslx)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowSqlScript.do?method=init">新建</a>
</form>
</body>
</html>
