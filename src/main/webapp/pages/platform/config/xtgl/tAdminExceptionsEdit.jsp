<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 异常信息登记：Struts 动作 /platform/config/xtgl/maintTAdminExceptions.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtgl.bean.TAdminExceptions --%>
<c:set var="f" value="${requestScope.tAdminExceptionsForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>异常信息登记</title>
</head>
<body>
<h2>异常信息登记</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtgl/maintTAdminExceptions.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>bh *</td><td><input name="bean.bh" value="${fn:escapeXml(f.map.bean.bh)}" size="50"></td></tr>
	<tr><td>ecbh</td><td><input name="bean.ecbh" value="${fn:escapeXml(f.map.bean.ecbh)}" size="50"></td></tr>
	<tr><td>ecmc</td><td><input name="bean.ecmc" value="${fn:escapeXml(f.map.bean.ecmc)}" size="50"></td></tr>
	<tr><td>xxms</td><td><input name="bean.xxms" value="${fn:escapeXml(f.map.bean.xxms)}" size="50"></td></tr>
	<tr><td>clfs</td><td><input name="bean.clfs" value="${fn:escapeXml(f.map.bean.clfs)}" size="50"></td></tr>
	<tr><td>zxfs</td><td><input name="bean.zxfs" value="${fn:escapeXml(f.map.bean.zxfs)}" size="50"></td></tr>
	<tr><td>jr</td><td><input name="bean.jr" value="${fn:escapeXml(f.map.bean.jr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtgl/maintTAdminExceptions.do?method=init">新建</a>
</form>
</body>
</html>
