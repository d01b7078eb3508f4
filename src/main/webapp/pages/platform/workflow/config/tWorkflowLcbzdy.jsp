<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 流程步骤定义维护：Struts 动作 /workflow/maintTWorkflowLcbzdy.do（method=init|insert|selected|update|delete），表单 tWorkflowLcbzdyForm 的属性 bean 为 TWorkflowLcbzdy --%>
<c:set var="f" value="${requestScope.tWorkflowLcbzdyForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程步骤定义维护</title>
</head>
<body>
<h2>流程步骤定义维护</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p>${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/workflow/maintTWorkflowLcbzdy.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bzbh *</td><td><input name="bean.bzbh" value="${fn:escapeXml(f.map.bean.bzbh)}" size="50"></td></tr>
	<tr><td>lcbh</td><td><input name="bean.lcbh" value="${fn:escapeXml(f.map.bean.lcbh)}" size="50"></td></tr>
	<tr><td>bzmc</td><td><input name="bean.bzmc" value="${fn:escapeXml(f.map.bean.bzmc)}" size="50"></td></tr>
	<tr><td>bzqx</td><td><input name="bean.bzqx" value="${fn:escapeXml(f.map.bean.bzqx)}" size="50"></td></tr>
	<tr><td>qxdw</td><td><input name="bean.qxdw" value="${fn:escapeXml(f.map.bean.qxdw)}" size="50"></td></tr>
	<tr><td>lcztm</td><td><input name="bean.lcztm" value="${fn:escapeXml(f.map.bean.lcztm)}" size="50"></td></tr>
	<tr><td>sfyx</td><td><input name="bean.sfyx" value="${fn:escapeXml(f.map.bean.sfyx)}" size="50"></td></tr>
	<tr><td>sftxfz</td><td><input name="bean.sftxfz" value="${fn:escapeXml(f.map.bean.sftxfz)}" size="50"></td></tr>
	<tr><td>sfyxqz</td><td><input name="bean.sfyxqz" value="${fn:escapeXml(f.map.bean.sfyxqz)}" size="50"></td></tr>
	<tr><td>sfyxth</td><td><input name="bean.sfyxth" value="${fn:escapeXml(f.map.bean.sfyxth)}" size="50"></td></tr>
	<tr><td>sfkyhbbx</td><td><input name="bean.sfkyhbbx" value="${fn:escapeXml(f.map.bean.sfkyhbbx)}" size="50"></td></tr>
	<tr><td>hblx</td><td><input name="bean.hblx" value="${fn:escapeXml(f.map.bean.hblx)}" size="50"></td></tr>
	<tr><td>zlchblx</td><td><input name="bean.zlchblx" value="${fn:escapeXml(f.map.bean.zlchblx)}" size="50"></td></tr>
	<tr><td>sfkyjslc</td><td><input name="bean.sfkyjslc" value="${fn:escapeXml(f.map.bean.sfkyjslc)}" size="50"></td></tr>
	<tr><td>clrdybh</td><td><input name="bean.clrdybh" value="${fn:escapeXml(f.map.bean.clrdybh)}" size="50"></td></tr>
	<tr><td>cssftz</td><td><input name="bean.cssftz" value="${fn:escapeXml(f.map.bean.cssftz)}" size="50"></td></tr>
	<tr><td>cssj</td><td><input name="bean.cssj" value="${fn:escapeXml(f.map.bean.cssj)}" size="50"></td></tr>
	<tr><td>cssjdw</td><td><input name="bean.cssjdw" value="${fn:escapeXml(f.map.bean.cssjdw)}" size="50"></td></tr>
	<tr><td>cstzfs</td><td><input name="bean.cstzfs" value="${fn:escapeXml(f.map.bean.cstzfs)}" size="50"></td></tr>
	<tr><td>xrwsftz</td><td><input name="bean.xrwsftz" value="${fn:escapeXml(f.map.bean.xrwsftz)}" size="50"></td></tr>
	<tr><td>xrwtzfs</td><td><input name="bean.xrwtzfs" value="${fn:escapeXml(f.map.bean.xrwtzfs)}" size="50"></td></tr>
	<tr><td>thsftz</td><td><input name="bean.thsftz" value="${fn:escapeXml(f.map.bean.thsftz)}" size="50"></td></tr>
	<tr><td>thtzfs</td><td><input name="bean.thtzfs" value="${fn:escapeXml(f.map.bean.thtzfs)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>sfyxzdlz</td><td><input name="bean.sfyxzdlz" value="${fn:escapeXml(f.map.bean.sfyxzdlz)}" size="50"></td></tr>
	<tr><td>bldzms</td><td><input name="bean.bldzms" value="${fn:escapeXml(f.map.bean.bldzms)}" size="50"></td></tr>
	<tr><td>tyzd</td><td><input name="bean.tyzd" value="${fn:escapeXml(f.map.bean.tyzd)}" size="50"></td></tr>
	<tr><td>btyzd</td><td><input name="bean.btyzd" value="${fn:escapeXml(f.map.bean.btyzd)}" size="50"></td></tr>
	<tr><td>qzzd</td><td><input name="bean.qzzd" value="${fn:escapeXml(f.map.bean.qzzd)}" size="50"></td></tr>
	<tr><td>sftqtx</td><td><input name="bean.sftqtx" value="${fn:escapeXml(f.map.bean.sftqtx)}" size="50"></td></tr>
	<tr><td>tqtxfs</td><td><input name="bean.tqtxfs" value="${fn:escapeXml(f.map.bean.tqtxfs)}" size="50"></td></tr>
	<tr><td>tqsj</td><td><input name="bean.tqsj" value="${fn:escapeXml(f.map.bean.tqsj)}" size="50"></td></tr>
	<tr><td>tqsjdw</td><td><input name="bean.tqsjdw" value="${fn:escapeXml(f.map.bean.tqsjdw)}" size="50"></td></tr>
	<tr><td>sfzlchbd</td><td><input name="bean.sfzlchbd" value="${fn:escapeXml(f.map.bean.sfzlchbd)}" size="50"></td></tr>
	<tr><td>bzqxbl</td><td><input name="bean.bzqxbl" value="${fn:escapeXml(f.map.bean.bzqxbl)}" size="50"></td></tr>
	<tr><td>bzbds</td><td><input name="bean.bzbds" value="${fn:escapeXml(f.map.bean.bzbds)}" size="50"></td></tr>
	<tr><td>pxh</td><td><input name="bean.pxh" value="${fn:escapeXml(f.map.bean.pxh)}" size="50"></td></tr>
	<tr><td>sfyxsjcl</td><td><input name="bean.sfyxsjcl" value="${fn:escapeXml(f.map.bean.sfyxsjcl)}" size="50"></td></tr>
	<tr><td>sfkych</td><td><input name="bean.sfkych" value="${fn:escapeXml(f.map.bean.sfkych)}" size="50"></td></tr>
	<tr><td>sfkyclwb</td><td><input name="bean.sfkyclwb" value="${fn:escapeXml(f.map.bean.sfkyclwb)}" size="50"></td></tr>
	<tr><td>sfhqbz</td><td><input name="bean.sfhqbz" value="${fn:escapeXml(f.map.bean.sfhqbz)}" size="50"></td></tr>
	<tr><td>chsftz</td><td><input name="bean.chsftz" value="${fn:escapeXml(f.map.bean.chsftz)}" size="50"></td></tr>
	<tr><td>jssftz</td><td><input name="bean.jssftz" value="${fn:escapeXml(f.map.bean.jssftz)}" size="50"></td></tr>
	<tr><td>chtzfs</td><td><input name="bean.chtzfs" value="${fn:escapeXml(f.map.bean.chtzfs)}" size="50"></td></tr>
	<tr><td>jstzfs</td><td><input name="bean.jstzfs" value="${fn:escapeXml(f.map.bean.jstzfs)}" size="50"></td></tr>
	<tr><td>sfglrw</td><td><input name="bean.sfglrw" value="${fn:escapeXml(f.map.bean.sfglrw)}" size="50"></td></tr>
	<tr><td>glrwxzgn</td><td><input name="bean.glrwxzgn" value="${fn:escapeXml(f.map.bean.glrwxzgn)}" size="50"></td></tr>
	<tr><td>sfyxjb</td><td><input name="bean.sfyxjb" value="${fn:escapeXml(f.map.bean.sfyxjb)}" size="50"></td></tr>
	<tr><td>sfyxfdx</td><td><input name="bean.sfyxfdx" value="${fn:escapeXml(f.map.bean.sfyxfdx)}" size="50"></td></tr>
	<tr><td>sfyxzdylz</td><td><input name="bean.sfyxzdylz" value="${fn:escapeXml(f.map.bean.sfyxzdylz)}" size="50"></td></tr>
</table>
<p>* 主键（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/workflow/maintTWorkflowLcbzdy.do?method=init">新建</a>
</form>
</body>
</html>
