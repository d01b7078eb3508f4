<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 步骤动作对应维护：Struts 动作 /workflow/maintTWorkflowBzdydz.do（method=init|insert|selected|update|delete），表单 tWorkflowBzdydzForm 的属性 bean 为 TWorkflowBzdydz --%>
<c:set var="f" value="${requestScope.tWorkflowBzdydzForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤动作对应维护</title>
</head>
<body>
<h2>步骤动作对应维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowBzdydz.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>gxbh *</td><td><input name="bean.gxbh" value="${fn:escapeXml(f.map.bean.gxbh)}" size="50"></td></tr>
	<tr><td>bzbh</td><td><input name="bean.bzbh" value="${fn:escapeXml(f.map.bean.bzbh)}" size="50"></td></tr>
	<tr><td>dzbh</td><td><input name="bean.dzbh" value="${fn:escapeXml(f.map.bean.dzbh)}" size="50"></td></tr>
	<tr><td>sfbxcl</td><td><input name="bean.sfbxcl" value="${fn:escapeXml(f.map.bean.sfbxcl)}" size="50"></td></tr>
	<tr><td>pxh</td><td><input name="bean.pxh" value="${fn:escapeXml(f.map.bean.pxh)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>lcbh</td><td><input name="bean.lcbh" value="${fn:escapeXml(f.map.bean.lcbh)}" size="50"></td></tr>
	<tr><td>sfzd</td><td><input name="bean.sfzd" value="${fn:escapeXml(f.map.bean.sfzd)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowBzdydz.do?method=init">新建</a>
</form>
</body>
</html>
