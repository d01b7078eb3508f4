<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 行业类型维护：Struts 动作 /platform/config/xtpz/maintTComnHylx.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TComnHylx --%>
<c:set var="f" value="${requestScope.tComnHylxForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>行业类型维护</title>
</head>
<body>
<h2>行业类型维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnHylx.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>hylxdm *</td><td><input name="bean.hylxdm" value="${fn:escapeXml(f.map.bean.hylxdm)}" size="50"></td></tr>
	<tr><td>hylx</td><td><input name="bean.hylx" value="${fn:escapeXml(f.map.bean.hylx)}" size="50"></td></tr>
	<tr><td>pxm</td><td><input name="bean.pxm" value="${fn:escapeXml(f.map.bean.pxm)}" size="50"></td></tr>
	<tr><td>hyml</td><td><input name="bean.hyml" value="${fn:escapeXml(f.map.bean.hyml)}" size="50"></td></tr>
	<tr><td>hyjb</td><td><input name="bean.hyjb" value="${fn:escapeXml(f.map.bean.hyjb)}" size="50"></td></tr>
	<tr><td>dmxz</td><td><input name="bean.dmxz" value="${fn:escapeXml(f.map.bean.dmxz)}" size="50"></td></tr>
	<tr><td>hydmxz</td><td><input name="bean.hydmxz" value="${fn:escapeXml(f.map.bean.hydmxz)}" size="50"></td></tr>
	<tr><td>hyms</td><td><input name="bean.hyms" value="${fn:escapeXml(f.map.bean.hyms)}" size="50"></td></tr>
	<tr><td>zdhyfl</td><td><input name="bean.zdhyfl" value="${fn:escapeXml(f.map.bean.zdhyfl)}" size="50"></td></tr>
	<tr><td>zdhymc</td><td><input name="bean.zdhymc" value="${fn:escapeXml(f.map.bean.zdhymc)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnHylx.do?method=init">新建</a>
</form>
</body>
</html>
