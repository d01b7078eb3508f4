<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 登录历史：Struts 动作 /platform/system/maintUserLoginRecord.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.system.bean.UserLoginRecord --%>
<c:set var="f" value="${requestScope.userLoginRecordForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录历史</title>
</head>
<body>
<h2>登录历史</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/system/maintUserLoginRecord.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>shLogid *</td><td><input name="bean.shLogid" value="${fn:escapeXml(f.map.bean.shLogid)}" size="50"></td></tr>
	<tr><td>shLogin</td><td><input name="bean.shLogin" value="${fn:escapeXml(f.map.bean.shLogin)}" size="50"></td></tr>
	<tr><td>shLogoff</td><td><input name="bean.shLogoff" value="${fn:escapeXml(f.map.bean.shLogoff)}" size="50"></td></tr>
	<tr><td>shRemark</td><td><input name="bean.shRemark" value="${fn:escapeXml(f.map.bean.shRemark)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>dlbh *</td><td><input name="bean.dlbh" value="${fn:escapeXml(f.map.bean.dlbh)}" size="50"></td></tr>
	<tr><td>dljqip</td><td><input name="bean.dljqip" value="${fn:escapeXml(f.map.bean.dljqip)}" size="50"></td></tr>
	<tr><td>ssxt</td><td><input name="bean.ssxt" value="${fn:escapeXml(f.map.bean.ssxt)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/system/maintUserLoginRecord.do?method=init">新建</a>
</form>
</body>
</html>
