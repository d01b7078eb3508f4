<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 业务流程定义维护：Struts 动作 /workflow/maintTWorkflowYwlcdy.do（method=init|insert|selected|update|delete），表单 tWorkflowYwlcdyForm 的属性 bean 为 TWorkflowYwlcdy --%>
<c:set var="f" value="${requestScope.tWorkflowYwlcdyForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>业务流程定义维护</title>
</head>
<body>
<h2>业务流程定义维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowYwlcdy.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>lcbh *</td><td><input name="bean.lcbh" value="${fn:escapeXml(f.map.bean.lcbh)}" size="50"></td></tr>
	<tr><td>lcmc</td><td><input name="bean.lcmc" value="${fn:escapeXml(f.map.bean.lcmc)}" size="50"></td></tr>
	<tr><td>ywlx</td><td><input name="bean.ywlx" value="${fn:escapeXml(f.map.bean.ywlx)}" size="50"></td></tr>
	<tr><td>pyjx</td><td><input name="bean.pyjx" value="${fn:escapeXml(f.map.bean.pyjx)}" size="50"></td></tr>
	<tr><td>lcqx</td><td><input name="bean.lcqx" value="${fn:escapeXml(f.map.bean.lcqx)}" size="50"></td></tr>
	<tr><td>qxdw</td><td><input name="bean.qxdw" value="${fn:escapeXml(f.map.bean.qxdw)}" size="50"></td></tr>
	<tr><td>xrymlj</td><td><input name="bean.xrymlj" value="${fn:escapeXml(f.map.bean.xrymlj)}" size="50"></td></tr>
	<tr><td>ywlrym</td><td><input name="bean.ywlrym" value="${fn:escapeXml(f.map.bean.ywlrym)}" size="50"></td></tr>
	<tr><td>ywxxstmc</td><td><input name="bean.ywxxstmc" value="${fn:escapeXml(f.map.bean.ywxxstmc)}" size="50"></td></tr>
	<tr><td>lcsxl</td><td><input name="bean.lcsxl" value="${fn:escapeXml(f.map.bean.lcsxl)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>qdym</td><td><input name="bean.qdym" value="${fn:escapeXml(f.map.bean.qdym)}" size="50"></td></tr>
	<tr><td>sffw</td><td><input name="bean.sffw" value="${fn:escapeXml(f.map.bean.sffw)}" size="50"></td></tr>
	<tr><td>ssbm</td><td><input name="bean.ssbm" value="${fn:escapeXml(f.map.bean.ssbm)}" size="50"></td></tr>
	<tr><td>ssbmmc</td><td><input name="bean.ssbmmc" value="${fn:escapeXml(f.map.bean.ssbmmc)}" size="50"></td></tr>
	<tr><td>sjywnrym</td><td><input name="bean.sjywnrym" value="${fn:escapeXml(f.map.bean.sjywnrym)}" size="50"></td></tr>
	<tr><td>sfyx</td><td><input name="bean.sfyx" value="${fn:escapeXml(f.map.bean.sfyx)}" size="50"></td></tr>
	<tr><td>sjjksxl</td><td><input name="bean.sjjksxl" value="${fn:escapeXml(f.map.bean.sjjksxl)}" size="50"></td></tr>
	<tr><td>sfyxzdylz</td><td><input name="bean.sfyxzdylz" value="${fn:escapeXml(f.map.bean.sfyxzdylz)}" size="50"></td></tr>
	<tr><td>sfyzdzwcqk</td><td><input name="bean.sfyzdzwcqk" value="${fn:escapeXml(f.map.bean.sfyzdzwcqk)}" size="50"></td></tr>
	<tr><td>tqtxfs</td><td><input name="bean.tqtxfs" value="${fn:escapeXml(f.map.bean.tqtxfs)}" size="50"></td></tr>
	<tr><td>cstxfs</td><td><input name="bean.cstxfs" value="${fn:escapeXml(f.map.bean.cstxfs)}" size="50"></td></tr>
	<tr><td>xstplj</td><td><input name="bean.xstplj" value="${fn:escapeXml(f.map.bean.xstplj)}" size="50"></td></tr>
	<tr><td>qdymlx</td><td><input name="bean.qdymlx" value="${fn:escapeXml(f.map.bean.qdymlx)}" size="50"></td></tr>
	<tr><td>ywnrymlx</td><td><input name="bean.ywnrymlx" value="${fn:escapeXml(f.map.bean.ywnrymlx)}" size="50"></td></tr>
	<tr><td>xrymlx</td><td><input name="bean.xrymlx" value="${fn:escapeXml(f.map.bean.xrymlx)}" size="50"></td></tr>
	<tr><td>ssxt</td><td><input name="bean.ssxt" value="${fn:escapeXml(f.map.bean.ssxt)}" size="50"></td></tr>
	<tr><td>lcmk</td><td><input name="bean.lcmk" value="${fn:escapeXml(f.map.bean.lcmk)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowYwlcdy.do?method=init">新建</a>
</form>
</body>
</html>
