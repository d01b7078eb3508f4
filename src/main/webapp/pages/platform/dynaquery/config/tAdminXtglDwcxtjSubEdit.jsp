<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 定位查询条件字段：Struts 动作 /platform/dynaquery/config/maintTAdminXtglDwcxtjSub.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.dynaquery.config.bean.TAdminXtglDwcxtjSub --%>
<c:set var="f" value="${requestScope.tAdminXtglDwcxtjSubForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>定位查询条件字段</title>
</head>
<body>
<h2>定位查询条件字段</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/dynaquery/config/maintTAdminXtglDwcxtjSub.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>xh *</td><td><input name="bean.xh" value="${fn:escapeXml(f.map.bean.xh)}" size="50"></td></tr>
	<tr><td>bh</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>zd</td><td><input name="bean.zd" value="${fn:escapeXml(f.map.bean.zd)}" size="50"></td></tr>
	<tr><td>zdmc</td><td><input name="bean.zdmc" value="${fn:escapeXml(f.map.bean.zdmc)}" size="50"></td></tr>
	<tr><td>zdlx</td><td><input name="bean.zdlx" value="${fn:escapeXml(f.map.bean.zdlx)}" size="50"></td></tr>
	<tr><td>dmjbh</td><td><input name="bean.dmjbh" value="${fn:escapeXml(f.map.bean.dmjbh)}" size="50"></td></tr>
	<tr><td>display</td><td><input name="bean.display" value="${fn:escapeXml(f.map.bean.display)}" size="50"></td></tr>
	<tr><td>pxm</td><td><input name="bean.pxm" value="${fn:escapeXml(f.map.bean.pxm)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/dynaquery/config/maintTAdminXtglDwcxtjSub.do?method=init">新建</a>
</form>
</body>
</html>
