<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 提醒设置维护：Struts 动作 /workflow/maintTWorkflowTzcl.do（method=init|insert|selected|update|delete），表单 tWorkflowTzclForm 的属性 bean 为 TWorkflowTzcl --%>
<c:set var="f" value="${requestScope.tWorkflowTzclForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>提醒设置维护</title>
</head>
<body>
<h2>提醒设置维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowTzcl.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>dybh *</td><td><input name="bean.dybh" value="${fn:escapeXml(f.map.bean.dybh)}" size="50"></td></tr>
	<tr><td>sfdxtz</td><td><input name="bean.sfdxtz" value="${fn:escapeXml(f.map.bean.sfdxtz)}" size="50"></td></tr>
	<tr><td>sfyjtz</td><td><input name="bean.sfyjtz" value="${fn:escapeXml(f.map.bean.sfyjtz)}" size="50"></td></tr>
	<tr><td>sfmqtz</td><td><input name="bean.sfmqtz" value="${fn:escapeXml(f.map.bean.sfmqtz)}" size="50"></td></tr>
	<tr><td>tznr</td><td><input name="bean.tznr" value="${fn:escapeXml(f.map.bean.tznr)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>bzbh</td><td><input name="bean.bzbh" value="${fn:escapeXml(f.map.bean.bzbh)}" size="50"></td></tr>
	<tr><td>sftz</td><td><input name="bean.sftz" value="${fn:escapeXml(f.map.bean.sftz)}" size="50"></td></tr>
	<tr><td>cssj</td><td><input name="bean.cssj" value="${fn:escapeXml(f.map.bean.cssj)}" size="50"></td></tr>
	<tr><td>cssjdw</td><td><input name="bean.cssjdw" value="${fn:escapeXml(f.map.bean.cssjdw)}" size="50"></td></tr>
	<tr><td>sftzType</td><td><input name="bean.sftzType" value="${fn:escapeXml(f.map.bean.sftzType)}" size="50"></td></tr>
	<tr><td>tzsj</td><td><input name="bean.tzsj" value="${fn:escapeXml(f.map.bean.tzsj)}" size="50"></td></tr>
	<tr><td>tzsjdw</td><td><input name="bean.tzsjdw" value="${fn:escapeXml(f.map.bean.tzsjdw)}" size="50"></td></tr>
	<tr><td>tzr</td><td><input name="bean.tzr" value="${fn:escapeXml(f.map.bean.tzr)}" size="50"></td></tr>
	<tr><td>tzrlx</td><td><input name="bean.tzrlx" value="${fn:escapeXml(f.map.bean.tzrlx)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowTzcl.do?method=init">新建</a>
</form>
</body>
</html>
