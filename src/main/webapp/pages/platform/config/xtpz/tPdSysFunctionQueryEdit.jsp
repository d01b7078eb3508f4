<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 功能查询配置维护：Struts 动作 /platform/config/xtpz/maintTPdSysFunctionQuery.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TPdSysFunctionQuery --%>
<c:set var="f" value="${requestScope.tPdSysFunctionQueryForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>功能查询配置维护</title>
</head>
<body>
<h2>功能查询配置维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTPdSysFunctionQuery.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>sfType</td><td><input name="bean.sfType" value="${fn:escapeXml(f.map.bean.sfType)}" size="50"></td></tr>
	<tr><td>sfFuncId</td><td><input name="bean.sfFuncId" value="${fn:escapeXml(f.map.bean.sfFuncId)}" size="50"></td></tr>
	<tr><td>sfFuncDesc</td><td><input name="bean.sfFuncDesc" value="${fn:escapeXml(f.map.bean.sfFuncDesc)}" size="50"></td></tr>
	<tr><td>sfFun</td><td><input name="bean.sfFun" value="${fn:escapeXml(f.map.bean.sfFun)}" size="50"></td></tr>
	<tr><td>sfMenuId</td><td><input name="bean.sfMenuId" value="${fn:escapeXml(f.map.bean.sfMenuId)}" size="50"></td></tr>
	<tr><td>sfOrderNo</td><td><input name="bean.sfOrderNo" value="${fn:escapeXml(f.map.bean.sfOrderNo)}" size="50"></td></tr>
	<tr><td>sfObjectName</td><td><input name="bean.sfObjectName" value="${fn:escapeXml(f.map.bean.sfObjectName)}" size="50"></td></tr>
	<tr><td>sfParm</td><td><input name="bean.sfParm" value="${fn:escapeXml(f.map.bean.sfParm)}" size="50"></td></tr>
	<tr><td>sfParm1</td><td><input name="bean.sfParm1" value="${fn:escapeXml(f.map.bean.sfParm1)}" size="50"></td></tr>
	<tr><td>sfParm2</td><td><input name="bean.sfParm2" value="${fn:escapeXml(f.map.bean.sfParm2)}" size="50"></td></tr>
	<tr><td>sfPicture</td><td><input name="bean.sfPicture" value="${fn:escapeXml(f.map.bean.sfPicture)}" size="50"></td></tr>
	<tr><td>sfValid</td><td><input name="bean.sfValid" value="${fn:escapeXml(f.map.bean.sfValid)}" size="50"></td></tr>
	<tr><td>sfObjectName2</td><td><input name="bean.sfObjectName2" value="${fn:escapeXml(f.map.bean.sfObjectName2)}" size="50"></td></tr>
	<tr><td>cjr</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}" size="50"></td></tr>
	<tr><td>xgr</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}" size="50"></td></tr>
	<tr><td>orgid</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}" size="50"></td></tr>
	<tr><td>xh *</td><td><input name="bean.xh" value="${fn:escapeXml(f.map.bean.xh)}" size="50"></td></tr>
</table>
<p>* 主键字段（查询、修改、删除时必填）</p>
<button name="method" value="insert">新增</button>
<button name="method" value="selected">按主键查询</button>
<button name="method" value="update">修改</button>
<button name="method" value="delete">删除</button>
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTPdSysFunctionQuery.do?method=init">新建</a>
</form>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTPdSysFunctionQuery.do"><input type="hidden" name="method" value="isExist">类型 <input name="type"> 功能ID <input name="funid"> <button>检查是否已存在（1/0）</button></form>
</body>
</html>
