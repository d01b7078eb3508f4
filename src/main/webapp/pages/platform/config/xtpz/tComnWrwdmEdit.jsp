<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 污染物代码维护：Struts 动作 /platform/config/xtpz/maintTComnWrwdm.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TComnWrwdm --%>
<c:set var="f" value="${requestScope.tComnWrwdmForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>污染物代码维护</title>
</head>
<body>
<h2>污染物代码维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnWrwdm.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>wrwlb *</td><td><input name="bean.wrwlb" value="${fn:escapeXml(f.map.bean.wrwlb)}" size="50"></td></tr>
	<tr><td>wrwdm *</td><td><input name="bean.wrwdm" value="${fn:escapeXml(f.map.bean.wrwdm)}" size="50"></td></tr>
	<tr><td>wrwdw</td><td><input name="bean.wrwdw" value="${fn:escapeXml(f.map.bean.wrwdw)}" size="50"></td></tr>
	<tr><td>wrw</td><td><input name="bean.wrw" value="${fn:escapeXml(f.map.bean.wrw)}" size="50"></td></tr>
	<tr><td>wrwfl</td><td><input name="bean.wrwfl" value="${fn:escapeXml(f.map.bean.wrwfl)}" size="50"></td></tr>
	<tr><td>jc</td><td><input name="bean.jc" value="${fn:escapeXml(f.map.bean.jc)}" size="50"></td></tr>
	<tr><td>sfyx</td><td><input name="bean.sfyx" value="${fn:escapeXml(f.map.bean.sfyx)}" size="50"></td></tr>
	<tr><td>pxm</td><td><input name="bean.pxm" value="${fn:escapeXml(f.map.bean.pxm)}" size="50"></td></tr>
	<tr><td>cgfxr</td><td><input name="bean.cgfxr" value="${fn:escapeXml(f.map.bean.cgfxr)}" size="50"></td></tr>
	<tr><td>bxff</td><td><input name="bean.bxff" value="${fn:escapeXml(f.map.bean.bxff)}" size="50"></td></tr>
	<tr><td>dlz</td><td><input name="bean.dlz" value="${fn:escapeXml(f.map.bean.dlz)}" size="50"></td></tr>
	<tr><td>dlzdw</td><td><input name="bean.dlzdw" value="${fn:escapeXml(f.map.bean.dlzdw)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>sfynjc</td><td><input name="bean.sfynjc" value="${fn:escapeXml(f.map.bean.sfynjc)}" size="50"></td></tr>
	<tr><td>sfxyfx</td><td><input name="bean.sfxyfx" value="${fn:escapeXml(f.map.bean.sfxyfx)}" size="50"></td></tr>
	<tr><td>sfzjfx</td><td><input name="bean.sfzjfx" value="${fn:escapeXml(f.map.bean.sfzjfx)}" size="50"></td></tr>
	<tr><td>wrwfz</td><td><input name="bean.wrwfz" value="${fn:escapeXml(f.map.bean.wrwfz)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnWrwdm.do?method=init">新建</a>
</form>
</body>
</html>
