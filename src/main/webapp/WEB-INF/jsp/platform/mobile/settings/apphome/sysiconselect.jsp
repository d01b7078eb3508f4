<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 系统图标选择：输入图标图片的路径（相对 Web 根目录），带参数 TBYSHLJ 回到应用编辑页面（XH 为所编辑的应用） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择系统图标</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>选择系统图标</h2>
<form action="${ctx}/platform/mobile/settings/apphomecontroller/apphomeedit" method="get">
	<input type="hidden" name="XH" value="${fn:escapeXml(param.XH)}">
	图标路径 <input name="TBYSHLJ" value="${fn:escapeXml(param.TBYSHLJ)}" size="50"> <button>确定</button>
</form>
<fenrito:query paged="false" sql="SELECT DISTINCT TBYSHLJ FROM T_EMOP_YYGL WHERE TBYSHLJ IS NOT NULL AND TBYSHLJ <> '' #WHERESTRING# #ORDERSTRING#" orderBy="TBYSHLJ" var="used"/>
<p>已使用的图标：</p>
<ul>
<c:forEach items="${used}" var="r">
	<li><a href="${ctx}/platform/mobile/settings/apphomecontroller/apphomeedit?XH=${fn:escapeXml(param.XH)}&amp;TBYSHLJ=${fn:escapeXml(r.map.TBYSHLJ)}">${fn:escapeXml(r.map.TBYSHLJ)}</a></li>
</c:forEach>
</ul>
</body>
</html>
