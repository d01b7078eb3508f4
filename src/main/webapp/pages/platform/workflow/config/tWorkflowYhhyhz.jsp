<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 用户组成员维护：Struts 动作 /workflow/maintTWorkflowYhhyhz.do（method=init|insert|selected|update|delete），表单 tWorkflowYhhyhzForm 的属性 bean 为 TWorkflowYhhyhz --%>
<c:set var="f" value="${requestScope.tWorkflowYhhyhzForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户组成员维护</title>
</head>
<body>
<h2>用户组成员维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowYhhyhz.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>yhbh</td><td><input name="bean.yhbh" value="${fn:escapeXml(f.map.bean.yhbh)}" size="50"></td></tr>
	<tr><td>zbh</td><td><input name="bean.zbh" value="${fn:escapeXml(f.map.bean.zbh)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>pxh</td><td><input name="bean.pxh" value="${fn:escapeXml(f.map.bean.pxh)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowYhhyhz.do?method=init">新建</a>
</form>
</body>
</html>
