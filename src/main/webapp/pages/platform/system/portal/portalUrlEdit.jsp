<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 门户链接（窗口）维护：Struts 动作 /platform/system/portal/maintPortalUrl.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.system.portal.bean.PortalUrl --%>
<c:set var="f" value="${requestScope.portalUrlForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>门户链接（窗口）维护</title>
</head>
<body>
<h2>门户链接（窗口）维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/system/portal/maintPortalUrl.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>ljbh *</td><td><input name="bean.ljbh" value="${fn:escapeXml(f.map.bean.ljbh)}" size="50"></td></tr>
	<tr><td>ljdz</td><td><input name="bean.ljdz" value="${fn:escapeXml(f.map.bean.ljdz)}" size="50"></td></tr>
	<tr><td>sfyx</td><td><input name="bean.sfyx" value="${fn:escapeXml(f.map.bean.sfyx)}" size="50"></td></tr>
	<tr><td>ljmc</td><td><input name="bean.ljmc" value="${fn:escapeXml(f.map.bean.ljmc)}" size="50"></td></tr>
	<tr><td>ljbz</td><td><input name="bean.ljbz" value="${fn:escapeXml(f.map.bean.ljbz)}" size="50"></td></tr>
	<tr><td>sslx</td><td><input name="bean.sslx" value="${fn:escapeXml(f.map.bean.sslx)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>ssxt</td><td><input name="bean.ssxt" value="${fn:escapeXml(f.map.bean.ssxt)}" size="50"></td></tr>
	<tr><td>ljlx</td><td><input name="bean.ljlx" value="${fn:escapeXml(f.map.bean.ljlx)}" size="50"></td></tr>
	<tr><td>ppxx</td><td><input name="bean.ppxx" value="${fn:escapeXml(f.map.bean.ppxx)}" size="50"></td></tr>
	<tr><td>ppz</td><td><input name="bean.ppz" value="${fn:escapeXml(f.map.bean.ppz)}" size="50"></td></tr>
	<tr><td>rqlj</td><td><input name="bean.rqlj" value="${fn:escapeXml(f.map.bean.rqlj)}" size="50"></td></tr>
	<tr><td>nrlj</td><td><input name="bean.nrlj" value="${fn:escapeXml(f.map.bean.nrlj)}" size="50"></td></tr>
	<tr><td>zdurl</td><td><input name="bean.zdurl" value="${fn:escapeXml(f.map.bean.zdurl)}" size="50"></td></tr>
	<tr><td>sfdssx</td><td><input name="bean.sfdssx" value="${fn:escapeXml(f.map.bean.sfdssx)}" size="50"></td></tr>
	<tr><td>dssxpl</td><td><input name="bean.dssxpl" value="${fn:escapeXml(f.map.bean.dssxpl)}" size="50"></td></tr>
	<tr><td>zfj</td><td><input name="bean.zfj" value="${fn:escapeXml(f.map.bean.zfj)}" size="50"></td></tr>
	<tr><td>ssfl</td><td><input name="bean.ssfl" value="${fn:escapeXml(f.map.bean.ssfl)}" size="50"></td></tr>
	<tr><td>kd</td><td><input name="bean.kd" value="${fn:escapeXml(f.map.bean.kd)}" size="50"></td></tr>
	<tr><td>gd</td><td><input name="bean.gd" value="${fn:escapeXml(f.map.bean.gd)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/system/portal/maintPortalUrl.do?method=init">新建</a>
</form>
</body>
</html>
