<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 系统编号当前值维护：Struts 动作 /platform/config/xtpz/maintTAdminXtglXtbh.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TAdminXtglXtbh --%>
<c:set var="f" value="${requestScope.tAdminXtglXtbhForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>系统编号当前值维护</title>
</head>
<body>
<h2>系统编号当前值维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTAdminXtglXtbh.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>xh *</td><td><input name="bean.xh" value="${fn:escapeXml(f.map.bean.xh)}" size="50"></td></tr>
	<tr><td>sxbh</td><td><input name="bean.sxbh" value="${fn:escapeXml(f.map.bean.sxbh)}" size="50"></td></tr>
	<tr><td>bhlx</td><td><input name="bean.bhlx" value="${fn:escapeXml(f.map.bean.bhlx)}" size="50"></td></tr>
	<tr><td>zxz</td><td><input name="bean.zxz" value="${fn:escapeXml(f.map.bean.zxz)}" size="50"></td></tr>
	<tr><td>zdz</td><td><input name="bean.zdz" value="${fn:escapeXml(f.map.bean.zdz)}" size="50"></td></tr>
	<tr><td>dqz</td><td><input name="bean.dqz" value="${fn:escapeXml(f.map.bean.dqz)}" size="50"></td></tr>
	<tr><td>qz</td><td><input name="bean.qz" value="${fn:escapeXml(f.map.bean.qz)}" size="50"></td></tr>
	<tr><td>hz</td><td><input name="bean.hz" value="${fn:escapeXml(f.map.bean.hz)}" size="50"></td></tr>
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
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTAdminXtglXtbh.do?method=init">新建</a>
</form>
</body>
</html>
