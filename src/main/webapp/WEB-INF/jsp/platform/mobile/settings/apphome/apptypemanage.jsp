<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 应用分类列表（T_EMOP_YYFLPZ）：新增、修改、删除 --%>
<form:config table="T_EMOP_YYFLPZ"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>应用分类管理</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>应用分类管理</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<p><a href="${ctx}/platform/mobile/settings/apphomecontroller/apptypeedit">新增分类</a> | <a href="${ctx}/platform/mobile/settings/apphomecontroller/apptypeedit?XH=index">首页分类</a> | <a href="${ctx}/platform/mobile/settings/apphomecontroller/apphomemanage">应用管理</a> | <a href="${ctx}/platform/mobile/settings/apphomecontroller/appconfigsm">配置说明</a></p>
<fenrito:query paged="false" sql="SELECT XH, FLMC, YYHS, MHYYGS, SFYXDZ, YXDZSL, SZJBCXFW, PXH FROM T_EMOP_YYFLPZ #WHERESTRING# #ORDERSTRING#" orderBy="PXH" var="types"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>序号</th><th>分类名称</th><th>行数</th><th>每行个数</th><th>允许定制</th><th>定制数量</th><th>角标服务</th><th>排序</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${types}" var="r">
	<tr>
		<td>${r.map.XH}</td><td>${fn:escapeXml(r.map.FLMC)}</td><td>${r.map.YYHS}</td><td>${r.map.MHYYGS}</td><td>${r.map.SFYXDZ}</td><td>${r.map.YXDZSL}</td><td>${r.map.SZJBCXFW}</td><td>${r.map.PXH}</td>
		<td>
			<a href="${ctx}/platform/mobile/settings/apphomecontroller/apptypeedit?XH=${r.map.XH}">修改</a>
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
</body>
</html>
