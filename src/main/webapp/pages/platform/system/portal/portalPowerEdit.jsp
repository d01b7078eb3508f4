<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 门户链接授权：Struts 动作 /platform/system/portal/maintPortalPower.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.system.portal.bean.PortalPower --%>
<c:set var="f" value="${requestScope.portalPowerForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>门户链接授权</title>
</head>
<body>
<h2>门户链接授权</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/system/portal/maintPortalPower.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>gxbh *</td><td><input name="bean.gxbh" value="${fn:escapeXml(f.map.bean.gxbh)}" size="50"></td></tr>
	<tr><td>glbh</td><td><input name="bean.glbh" value="${fn:escapeXml(f.map.bean.glbh)}" size="50"></td></tr>
	<tr><td>gllx</td><td><input name="bean.gllx" value="${fn:escapeXml(f.map.bean.gllx)}" size="50"></td></tr>
	<tr><td>yhbh</td><td><input name="bean.yhbh" value="${fn:escapeXml(f.map.bean.yhbh)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>ssxt</td><td><input name="bean.ssxt" value="${fn:escapeXml(f.map.bean.ssxt)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/system/portal/maintPortalPower.do?method=init">新建</a>
</form>
</body>
</html>
