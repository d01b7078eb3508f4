<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 移动应用列表（T_EMOP_YYGL）：新增、修改、授权角色、删除（删除经 FormAction）；appTypes 为配置 bd.sys.config.mobile.base.apptypes 的应用类型；getcount 返回默认首页应用数与首页定制上限 --%>
<form:config table="T_EMOP_YYGL"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>移动应用管理</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>移动应用管理</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<p><a href="${ctx}/platform/mobile/settings/apphomecontroller/apphomeedit">新增应用</a> | <a href="${ctx}/platform/mobile/settings/apphomecontroller/apptypemanage">应用分类</a> | <a href="${ctx}/platform/mobile/settings/apphomecontroller/appconfigsm">配置说明</a></p>
<c:if test="${not empty appTypes}">
<p>应用类型：<c:forEach items="${appTypes}" var="t">${fn:escapeXml(t.code)} = ${fn:escapeXml(t.name)}；</c:forEach></p>
</c:if>
<fenrito:query paged="false" sql="SELECT YY.XH, YY.YYMC, YY.YYLX, FL.FLMC, YY.FWDZ, YY.SFMRXSZSY, YY.YYSQ, YY.SFYX, YY.PXH FROM T_EMOP_YYGL YY LEFT JOIN T_EMOP_YYFLPZ FL ON FL.XH = YY.SSFLXH #WHERESTRING# #ORDERSTRING#" orderBy="YY.PXH" var="apps"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>序号</th><th>应用名称</th><th>类型</th><th>分类</th><th>访问地址</th><th>默认首页</th><th>授权</th><th>有效</th><th>排序</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${apps}" var="r">
	<tr>
		<td>${r.map.XH}</td><td>${fn:escapeXml(r.map.YYMC)}</td><td>${r.map.YYLX}</td><td>${fn:escapeXml(r.map.FLMC)}</td><td>${fn:escapeXml(r.map.FWDZ)}</td>
		<td>${r.map.SFMRXSZSY}</td><td>${r.map.YYSQ}</td><td>${r.map.SFYX}</td><td>${r.map.PXH}</td>
		<td>
			<a href="${ctx}/platform/mobile/settings/apphomecontroller/apphomeedit?XH=${r.map.XH}">修改</a>
			<a href="${ctx}/platform/mobile/settings/apphomecontroller/apptoroles?XH=${r.map.XH}">授权角色</a>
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
<h3>首页应用数</h3>
<form data-url="/platform/mobile/settings/apphomecontroller/getcount" onsubmit="return sendForm(this)"><button>查询默认首页应用数与定制上限</button></form>
<pre id="out"></pre>
</body>
</html>
