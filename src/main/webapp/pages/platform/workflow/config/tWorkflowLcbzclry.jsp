<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 处理人定义中的用户组维护：Struts 动作 /workflow/maintTWorkflowLcbzclry.do（method=init|insert|selected|update|delete），表单 tWorkflowLcbzclryForm 的属性 bean 为 TWorkflowLcbzclry --%>
<c:set var="f" value="${requestScope.tWorkflowLcbzclryForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>处理人定义中的用户组维护</title>
</head>
<body>
<h2>处理人定义中的用户组维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowLcbzclry.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>dybh</td><td><input name="bean.dybh" value="${fn:escapeXml(f.map.bean.dybh)}" size="50"></td></tr>
	<tr><td>yhzbh</td><td><input name="bean.yhzbh" value="${fn:escapeXml(f.map.bean.yhzbh)}" size="50"></td></tr>
	<tr><td>mrclr</td><td><input name="bean.mrclr" value="${fn:escapeXml(f.map.bean.mrclr)}" size="50"></td></tr>
	<tr><td>pxh</td><td><input name="bean.pxh" value="${fn:escapeXml(f.map.bean.pxh)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>yhmc</td><td><input name="bean.yhmc" value="${fn:escapeXml(f.map.bean.yhmc)}" size="50"></td></tr>
	<tr><td>yhzmc</td><td><input name="bean.yhzmc" value="${fn:escapeXml(f.map.bean.yhzmc)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowLcbzclry.do?method=init">新建</a>
</form>
</body>
</html>
