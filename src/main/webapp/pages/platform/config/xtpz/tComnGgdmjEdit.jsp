<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 公共代码集维护：Struts 动作 /platform/config/xtpz/maintTComnGgdmj.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TComnGgdmj --%>
<c:set var="f" value="${requestScope.tComnGgdmjForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>公共代码集维护</title>
</head>
<body>
<h2>公共代码集维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnGgdmj.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>dmjbh *</td><td><input name="bean.dmjbh" value="${fn:escapeXml(f.map.bean.dmjbh)}" size="50"></td></tr>
	<tr><td>dmjmc</td><td><input name="bean.dmjmc" value="${fn:escapeXml(f.map.bean.dmjmc)}" size="50"></td></tr>
	<tr><td>lx</td><td><input name="bean.lx" value="${fn:escapeXml(f.map.bean.lx)}" size="50"></td></tr>
	<tr><td>sxmk</td><td><input name="bean.sxmk" value="${fn:escapeXml(f.map.bean.sxmk)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>sfyxzjxg</td><td><input name="bean.sfyxzjxg" value="${fn:escapeXml(f.map.bean.sfyxzjxg)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>pyjx</td><td><input name="bean.pyjx" value="${fn:escapeXml(f.map.bean.pyjx)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnGgdmj.do?method=init">新建</a>
</form>
</body>
</html>
