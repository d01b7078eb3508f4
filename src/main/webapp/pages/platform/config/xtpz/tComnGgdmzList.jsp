<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 公共代码值列表页：MaintTComnGgdmzAction 的 load、myInsert、myUpdate、mySelected、myDelete 转到本页（forward pageList） --%>
<c:set var="f" value="${requestScope.tComnGgdmzForm}"/>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>公共代码值</title>
</head>
<body>
<h2>公共代码值</h2>
<p style="color:green">${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<p style="color:red">${fn:escapeXml(requestScope.ACTION_ERROR)}</p>
<form method="post" action="${ctx}/platform/config/xtpz/maintTComnGgdmz.do">
<table>
	<tr><td>代码集编号 *</td><td><input name="bean.dmjbh" value="${fn:escapeXml(f.map.bean.dmjbh)}"></td></tr>
	<tr><td>代码 *</td><td><input name="bean.dm" value="${fn:escapeXml(f.map.bean.dm)}"></td></tr>
	<tr><td>组织机构 *</td><td><input name="bean.orgid" value="${fn:escapeXml(f.map.bean.orgid)}"></td></tr>
	<tr><td>代码内容</td><td><input name="bean.dmnr" value="${fn:escapeXml(f.map.bean.dmnr)}" size="50"></td></tr>
	<tr><td>父代码</td><td><input name="bean.fdm" value="${fn:escapeXml(f.map.bean.fdm)}"></td></tr>
	<tr><td>排序码</td><td><input name="bean.pxm" value="${fn:escapeXml(f.map.bean.pxm)}"></td></tr>
	<tr><td>是否有效(1/0)</td><td><input name="bean.sfyx" value="${fn:escapeXml(f.map.bean.sfyx)}"></td></tr>
	<tr><td>备注</td><td><input name="bean.bz" value="${fn:escapeXml(f.map.bean.bz)}" size="50"></td></tr>
	<tr><td>创建人</td><td><input name="bean.cjr" value="${fn:escapeXml(f.map.bean.cjr)}"></td></tr>
	<tr><td>修改人</td><td><input name="bean.xgr" value="${fn:escapeXml(f.map.bean.xgr)}"></td></tr>
</table>
<button name="method" value="myInsert">新增</button>
<button name="method" value="mySelected">查询</button>
<button name="method" value="myUpdate">修改</button>
<button name="method" value="myDelete">删除</button>
<button name="method" value="addToPublic">共享到公共字典</button>
</form>
<h3>代码集中的代码值</h3>
<p><a href="${ctx}/ajax?className=com.fenrito.platform.config.CommCodeService&amp;methodName=queryCommCodesInColl&amp;dmjbh=${fn:escapeXml(f.map.bean.dmjbh)}">查看（JSON）</a></p>
</body>
</html>
