<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 步骤处理人定义维护：Struts 动作 /workflow/maintTWorkflowClrdy.do（method=init|insert|selected|update|delete），表单 tWorkflowClrdyForm 的属性 bean 为 TWorkflowClrdy --%>
<c:set var="f" value="${requestScope.tWorkflowClrdyForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤处理人定义维护</title>
</head>
<body>
<h2>步骤处理人定义维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowClrdy.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>dybh *</td><td><input name="bean.dybh" value="${fn:escapeXml(f.map.bean.dybh)}" size="50"></td></tr>
	<tr><td>clrxzfs</td><td><input name="bean.clrxzfs" value="${fn:escapeXml(f.map.bean.clrxzfs)}" size="50"></td></tr>
	<tr><td>sfzyxbbmcl</td><td><input name="bean.sfzyxbbmcl" value="${fn:escapeXml(f.map.bean.sfzyxbbmcl)}" size="50"></td></tr>
	<tr><td>cllx</td><td><input name="bean.cllx" value="${fn:escapeXml(f.map.bean.cllx)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>csmc</td><td><input name="bean.csmc" value="${fn:escapeXml(f.map.bean.csmc)}" size="50"></td></tr>
	<tr><td>bxcllx</td><td><input name="bean.bxcllx" value="${fn:escapeXml(f.map.bean.bxcllx)}" size="50"></td></tr>
	<tr><td>jbbh</td><td><input name="bean.jbbh" value="${fn:escapeXml(f.map.bean.jbbh)}" size="50"></td></tr>
	<tr><td>zzjgxzdy</td><td><input name="bean.zzjgxzdy" value="${fn:escapeXml(f.map.bean.zzjgxzdy)}" size="50"></td></tr>
	<tr><td>bbmdy</td><td><input name="bean.bbmdy" value="${fn:escapeXml(f.map.bean.bbmdy)}" size="50"></td></tr>
	<tr><td>bbmdycs</td><td><input name="bean.bbmdycs" value="${fn:escapeXml(f.map.bean.bbmdycs)}" size="50"></td></tr>
	<tr><td>sjqx</td><td><input name="bean.sjqx" value="${fn:escapeXml(f.map.bean.sjqx)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowClrdy.do?method=init">新建</a>
</form>
</body>
</html>
