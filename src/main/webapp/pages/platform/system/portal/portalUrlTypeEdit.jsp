<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 门户链接类型维护：Struts 动作 /platform/system/portal/maintPortalUrlType.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.system.portal.bean.PortalUrlType --%>
<c:set var="f" value="${requestScope.portalUrlTypeForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>门户链接类型维护</title>
</head>
<body>
<h2>门户链接类型维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/system/portal/maintPortalUrlType.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>lxmc</td><td><input name="bean.lxmc" value="${fn:escapeXml(f.map.bean.lxmc)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>pxh</td><td><input name="bean.pxh" value="${fn:escapeXml(f.map.bean.pxh)}" size="50"></td></tr>
	<tr><td>ssxt</td><td><input name="bean.ssxt" value="${fn:escapeXml(f.map.bean.ssxt)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/system/portal/maintPortalUrlType.do?method=init">新建</a>
</form>
</body>
</html>
