<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 流程在移动端的显示配置（T_EMOP_LCYSPZ）：LclxList 为控制器取出的有效流程（V_WORKFLOW_YWLCDY 的 LCBH、LCMC）；新增、修改、删除 --%>
<form:config table="T_EMOP_LCYSPZ">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<c:if test="${not empty param.XH}">
<fenrito:querySingleRow sql="SELECT * FROM T_EMOP_LCYSPZ WHERE XH = #XH#" var="row"><fenrito:bindParameter name="XH" value="${param.XH}"/></fenrito:querySingleRow>
</c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>移动端流程映射</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>移动端流程映射</h2>
<fenrito:query paged="false" sql="SELECT PZ.XH, PZ.LCLX, PZ.LXDM, PZ.LCJC, PZ.XQYMLJ, PZ.YSZ, PZ.PXH, PZ.SFYX FROM T_EMOP_LCYSPZ PZ #WHERESTRING# #ORDERSTRING#" orderBy="PZ.PXH" var="mappings"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>流程</th><th>类型代码</th><th>简称</th><th>详情页面</th><th>颜色</th><th>排序</th><th>有效</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${mappings}" var="r">
	<tr>
		<td><c:forEach items="${LclxList}" var="l"><c:if test="${l.LCBH == r.map.LCLX}">${fn:escapeXml(l.LCMC)}</c:if></c:forEach>（${r.map.LCLX}）</td>
		<td>${r.map.LXDM}</td><td>${fn:escapeXml(r.map.LCJC)}</td><td>${fn:escapeXml(r.map.XQYMLJ)}</td><td>${r.map.YSZ}</td><td>${r.map.PXH}</td><td>${r.map.SFYX}</td>
		<td>
			<a href="${ctx}/platform/mobile/settings/flowmappincontroller/flowmappingmanage?XH=${r.map.XH}">修改</a>
			<form:form action="${formAction}" method="post">
				<input type="hidden" name="pagePath" value="${pagePath}">
				<input type="hidden" name="method" value="delete">
				<input type="hidden" name="XH" value="${r.map.XH}">
				<button>删除</button>
			</form:form>
		</td>
	</tr>
	</c:forEach>
	</tbody>
</table>
<h3>编辑（序号为空时新增）</h3>
<c:set var="data" value="${not empty requestScope.FORM_RESULT.data ? requestScope.FORM_RESULT.data : row.map}"/>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="${formAction}" method="post">
	<input type="hidden" name="pagePath" value="${pagePath}">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XGSJ" value="${nowText}">
	<c:if test="${empty data.XH}"><input type="hidden" name="CJSJ" value="${nowText}"></c:if>
	序号 <input name="XH" value="${data.XH}" readonly><br>
	流程 <select name="LCLX"><c:forEach items="${LclxList}" var="l"><option value="${l.LCBH}" ${l.LCBH == data.LCLX ? 'selected' : ''}>${fn:escapeXml(l.LCMC)}（${l.LCBH}）</option></c:forEach></select><br>
	移动端流程类型代码 <input name="LXDM" value="${fn:escapeXml(data.LXDM)}"><br>
	流程简称 <input name="LCJC" value="${fn:escapeXml(data.LCJC)}"><br>
	详情页面 <input name="XQYMLJ" value="${fn:escapeXml(data.XQYMLJ)}"><br>
	颜色 <input name="YSZ" value="${fn:escapeXml(data.YSZ)}"><br>
	排序 <input name="PXH" value="${empty data.PXH ? 0 : data.PXH}" size="6"><br>
	是否有效 <select name="SFYX"><option value="1" ${(empty data.SFYX ? '1' : data.SFYX) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFYX ? '1' : data.SFYX) == '0' ? 'selected' : ''}>否</option></select><br>
	<button>保存</button>
</form:form>
<p><a href="${ctx}/platform/mobile/settings/flowmappincontroller/flowmappingmanage">新增</a></p>
</body>
</html>
