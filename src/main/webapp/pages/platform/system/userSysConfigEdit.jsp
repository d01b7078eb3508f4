<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 用户桌面与皮肤设置：Struts 动作 /platform/system/maintUserSysConfig.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.system.bean.UserSystemConfig --%>
<c:set var="f" value="${requestScope.userSysConfigForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户桌面与皮肤设置</title>
</head>
<body>
<h2>用户桌面与皮肤设置</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/system/maintUserSysConfig.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>yhbh</td><td><input name="bean.yhbh" value="${fn:escapeXml(f.map.bean.yhbh)}" size="50"></td></tr>
	<tr><td>yhcw</td><td><input name="bean.yhcw" value="${fn:escapeXml(f.map.bean.yhcw)}" size="50"></td></tr>
	<tr><td>xtpf</td><td><input name="bean.xtpf" value="${fn:escapeXml(f.map.bean.xtpf)}" size="50"></td></tr>
	<tr><td>yhzt</td><td><input name="bean.yhzt" value="${fn:escapeXml(f.map.bean.yhzt)}" size="50"></td></tr>
	<tr><td>qtxx</td><td><input name="bean.qtxx" value="${fn:escapeXml(f.map.bean.qtxx)}" size="50"></td></tr>
	<tr><td>yhtx</td><td><input name="bean.yhtx" value="${fn:escapeXml(f.map.bean.yhtx)}" size="50"></td></tr>
	<tr><td>yhbj</td><td><input name="bean.yhbj" value="${fn:escapeXml(f.map.bean.yhbj)}" size="50"></td></tr>
	<tr><td>yhdqzt</td><td><input name="bean.yhdqzt" value="${fn:escapeXml(f.map.bean.yhdqzt)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>xtmc</td><td><input name="bean.xtmc" value="${fn:escapeXml(f.map.bean.xtmc)}" size="50"></td></tr>
	<tr><td>yhzy</td><td><input name="bean.yhzy" value="${fn:escapeXml(f.map.bean.yhzy)}" size="50"></td></tr>
	<tr><td>xtzy</td><td><input name="bean.xtzy" value="${fn:escapeXml(f.map.bean.xtzy)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/system/maintUserSysConfig.do?method=init">新建</a>
</form>
</body>
</html>
