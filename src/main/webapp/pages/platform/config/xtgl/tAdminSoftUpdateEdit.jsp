<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 软件修改记录登记：Struts 动作 /platform/config/xtgl/maintTAdminSoftUpdate.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtgl.bean.TAdminSoftUpdate --%>
<c:set var="f" value="${requestScope.tAdminSoftUpdateForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>软件修改记录登记</title>
</head>
<body>
<h2>软件修改记录登记</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtgl/maintTAdminSoftUpdate.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>gnbh</td><td><input name="bean.gnbh" value="${fn:escapeXml(f.map.bean.gnbh)}" size="50"></td></tr>
	<tr><td>gnxgsj</td><td><input name="bean.gnxgsj" value="${fn:escapeXml(f.map.bean.gnxgsj)}" size="50"></td></tr>
	<tr><td>gnxgr</td><td><input name="bean.gnxgr" value="${fn:escapeXml(f.map.bean.gnxgr)}" size="50"></td></tr>
	<tr><td>xgyy</td><td><input name="bean.xgyy" value="${fn:escapeXml(f.map.bean.xgyy)}" size="50"></td></tr>
	<tr><td>xgnr</td><td><input name="bean.xgnr" value="${fn:escapeXml(f.map.bean.xgnr)}" size="50"></td></tr>
	<tr><td>xgwj</td><td><input name="bean.xgwj" value="${fn:escapeXml(f.map.bean.xgwj)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtgl/maintTAdminSoftUpdate.do?method=init">新建</a>
</form>
</body>
</html>
