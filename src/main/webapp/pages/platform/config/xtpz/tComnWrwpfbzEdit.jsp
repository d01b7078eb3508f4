<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 污染物排放标准维护：Struts 动作 /platform/config/xtpz/maintTComnWrwpfbz.do（method=init|insert|selected|update|delete），表单属性 bean 为 com.fenrito.platform.config.xtpz.bean.TComnWrwpfbz --%>
<c:set var="f" value="${requestScope.tComnWrwpfbzForm}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>污染物排放标准维护</title>
</head>
<body>
<h2>污染物排放标准维护</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnWrwpfbz.do">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${fn:escapeXml(requestScope['org.apache.struts.action.TOKEN'])}">
<table>
	<tr><td>wrwdm</td><td><input name="bean.wrwdm" value="${fn:escapeXml(f.map.bean.wrwdm)}" size="50"></td></tr>
	<tr><td>bzlx</td><td><input name="bean.bzlx" value="${fn:escapeXml(f.map.bean.bzlx)}" size="50"></td></tr>
	<tr><td>hy</td><td><input name="bean.hy" value="${fn:escapeXml(f.map.bean.hy)}" size="50"></td></tr>
	<tr><td>sd</td><td><input name="bean.sd" value="${fn:escapeXml(f.map.bean.sd)}" size="50"></td></tr>
	<tr><td>qysx</td><td><input name="bean.qysx" value="${fn:escapeXml(f.map.bean.qysx)}" size="50"></td></tr>
	<tr><td>bzz1</td><td><input name="bean.bzz1" value="${fn:escapeXml(f.map.bean.bzz1)}" size="50"></td></tr>
	<tr><td>bzz2</td><td><input name="bean.bzz2" value="${fn:escapeXml(f.map.bean.bzz2)}" size="50"></td></tr>
	<tr><td>bzz3</td><td><input name="bean.bzz3" value="${fn:escapeXml(f.map.bean.bzz3)}" size="50"></td></tr>
	<tr><td>bz</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>wrwdm2</td><td><input name="bean.wrwdm2" value="${fn:escapeXml(f.map.bean.wrwdm2)}" size="50"></td></tr>
	<tr><td>wrwlb</td><td><input name="bean.wrwlb" value="${fn:escapeXml(f.map.bean.wrwlb)}" size="50"></td></tr>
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
<a href="${pageContext.request.contextPath}/platform/config/xtpz/maintTComnWrwpfbz.do?method=init">新建</a>
</form>
</body>
</html>
