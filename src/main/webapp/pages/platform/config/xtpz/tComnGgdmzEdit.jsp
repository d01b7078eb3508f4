<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 公共代码值维护：Struts 动作 /platform/config/xtpz/maintTComnGgdmz.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TComnGgdmz --%>
<c:set var="f" value="${requestScope.tComnGgdmzForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>公共代码值维护</title>
</head>
<body>
<h2>公共代码值维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnGgdmz.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>dmjbh *</td><td><input name="bean.dmjbh" value="${fn:escapeXml(f.map.bean.dmjbh)}" size="50"></td></tr>
	<tr><td>dm *</td><td><input name="bean.dm" value="${fn:escapeXml(f.map.bean.dm)}" size="50"></td></tr>
	<tr><td>dmnr</td><td><input name="bean.dmnr" value="${fn:escapeXml(f.map.bean.dmnr)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>fdm</td><td><input name="bean.fdm" value="${fn:escapeXml(f.map.bean.fdm)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>orgid *</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>pxm</td><td><input name="bean.pxm" value="${fn:escapeXml(f.map.bean.pxm)}" size="50"></td></tr>
	<tr><td>sfyx</td><td><input name="bean.sfyx" value="${fn:escapeXml(f.map.bean.sfyx)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnGgdmz.do?method=init">新建</a>
</form>
<p><a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnGgdmz.do?method=load">代码值列表页</a></p>
</body>
</html>
