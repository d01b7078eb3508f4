<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 门户模板与链接类型关系：Struts 动作 /platform/system/portal/maintPortalRelation.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.system.portal.bean.PortalRelation --%>
<c:set var="f" value="${requestScope.portalRelationForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>门户模板与链接类型关系</title>
</head>
<body>
<h2>门户模板与链接类型关系</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/system/portal/maintPortalRelation.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>gxbh *</td><td><input name="bean.gxbh" value="${fn:escapeXml(f.map.bean.gxbh)}" size="50"></td></tr>
	<tr><td>mbbh</td><td><input name="bean.mbbh" value="${fn:escapeXml(f.map.bean.mbbh)}" size="50"></td></tr>
	<tr><td>lxbh</td><td><input name="bean.lxbh" value="${fn:escapeXml(f.map.bean.lxbh)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/system/portal/maintPortalRelation.do?method=init">新建</a>
</form>
</body>
</html>
