<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 行政区划代码维护：Struts 动作 /platform/config/xtpz/maintTComnXzqhdm.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TComnXzqhdm --%>
<c:set var="f" value="${requestScope.tComnXzqhdmForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>行政区划代码维护</title>
</head>
<body>
<h2>行政区划代码维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnXzqhdm.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>xzqhdm *</td><td><input name="bean.xzqhdm" value="${fn:escapeXml(f.map.bean.xzqhdm)}" size="50"></td></tr>
	<tr><td>xzqh</td><td><input name="bean.xzqh" value="${fn:escapeXml(f.map.bean.xzqh)}" size="50"></td></tr>
	<tr><td>xzh</td><td><input name="bean.xzh" value="${fn:escapeXml(f.map.bean.xzh)}" size="50"></td></tr>
	<tr><td>jc</td><td><input name="bean.jc" value="${fn:escapeXml(f.map.bean.jc)}" size="50"></td></tr>
	<tr><td>yzbm</td><td><input name="bean.yzbm" value="${fn:escapeXml(f.map.bean.yzbm)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>fdm</td><td><input name="bean.fdm" value="${fn:escapeXml(f.map.bean.fdm)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>pxm</td><td><input name="bean.pxm" value="${fn:escapeXml(f.map.bean.pxm)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnXzqhdm.do?method=init">新建</a>
</form>
</body>
</html>
