<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 系统参数维护：Struts 动作 /platform/config/xtpz/maintTPdXtcsb.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TPdXtcsb --%>
<c:set var="f" value="${requestScope.tPdXtcsbForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>系统参数维护</title>
</head>
<body>
<h2>系统参数维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTPdXtcsb.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>csbh *</td><td><input name="bean.csbh" value="${fn:escapeXml(f.map.bean.csbh)}" size="50"></td></tr>
	<tr><td>csm</td><td><input name="bean.csm" value="${fn:escapeXml(f.map.bean.csm)}" size="50"></td></tr>
	<tr><td>csz</td><td><input name="bean.csz" value="${fn:escapeXml(f.map.bean.csz)}" size="50"></td></tr>
	<tr><td>fjxx</td><td><input name="bean.fjxx" value="${fn:escapeXml(f.map.bean.fjxx)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTPdXtcsb.do?method=init">新建</a>
</form>
</body>
</html>
