<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 客户端版本列表（T_EMOP_FBBBXX）：mobileTypes 为配置 bd.sys.config.mobile.base.mobiletype（终端类型的 JSON 文本）；新增、修改、删除 --%>
<form:config table="T_EMOP_FBBBXX"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>客户端版本管理</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>客户端版本管理</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<p>终端类型：${fn:escapeXml(mobileTypes)}</p>
<p><a href="${ctx}/platform/mobile/settings/versioncontroller/versionedit">发布新版本</a></p>
<fenrito:query paged="false" sql="SELECT BB.XH, BB.BBMC, BB.BBH, BB.TYPE, BB.BZ, BB.XZCS, BB.XGSJ, (SELECT COUNT(1) FROM T_PLATFORM_WJ_WJXX WJ WHERE WJ.YWSJID = BB.XH) WJS FROM T_EMOP_FBBBXX BB #WHERESTRING# #ORDERSTRING#" orderBy="BB.XGSJ" way="DESC" var="versions"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>版本名称</th><th>版本号</th><th>终端类型</th><th>说明</th><th>下载次数</th><th>发布时间</th><th>安装包数</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${versions}" var="r">
	<tr>
		<td>${fn:escapeXml(r.map.BBMC)}</td><td>${fn:escapeXml(r.map.BBH)}</td><td>${r.map.TYPE}</td><td>${fn:escapeXml(r.map.BZ)}</td><td>${r.map.XZCS}</td><td>${r.map.XGSJ}</td><td>${r.map.WJS}</td>
		<td>
			<a href="${ctx}/platform/mobile/settings/versioncontroller/versionedit?XH=${r.map.XH}">修改</a>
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
