<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 移动终端白名单（T_EMOP_KHDGLB）：mobileCheck 为配置 bd.sys.config.mobile.base.mobilecheck 的当前值，chgmobilecheck 以 JSON {status} 修改；新增、修改、删除 --%>
<form:config table="T_EMOP_KHDGLB" processer="com.fenrito.platform.mobile.settings.imei.controller.ImeiProcesser"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>移动终端白名单</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>移动终端白名单</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<p>登录时验证白名单：${empty mobileCheck ? '（未配置）' : fn:escapeXml(mobileCheck)}</p>
<form data-url="/platform/mobile/settings/imeicontroller/chgmobilecheck" onsubmit="return sendForm(this)">
	<select name="status"><option value="TRUE">TRUE（验证）</option><option value="FALSE">FALSE（不验证）</option></select>
	<button>修改</button>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/platform/mobile/settings/imeicontroller/imeiedit">新增终端</a></p>
<fenrito:query paged="false" sql="SELECT KHDBH, SJH, SBLX, YHBH, YHMC, BMBH, DQBB, SFYXQQ, CJSJ FROM T_EMOP_KHDGLB #WHERESTRING# #ORDERSTRING#" orderBy="CJSJ" way="DESC" var="clients"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>终端编号（IMEI）</th><th>SIM卡号</th><th>设备类型</th><th>用户编号</th><th>用户名称</th><th>部门</th><th>当前版本</th><th>允许请求</th><th>登记时间</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${clients}" var="r">
	<tr>
		<td>${fn:escapeXml(r.map.KHDBH)}</td><td>${fn:escapeXml(r.map.SJH)}</td><td>${r.map.SBLX}</td><td>${r.map.YHBH}</td><td>${fn:escapeXml(r.map.YHMC)}</td><td>${r.map.BMBH}</td><td>${r.map.DQBB}</td><td>${r.map.SFYXQQ}</td><td>${r.map.CJSJ}</td>
		<td>
			<a href="${ctx}/platform/mobile/settings/imeicontroller/imeiedit?KHDBH=${fn:escapeXml(r.map.KHDBH)}">修改</a>
			<form:form action="${formAction}" method="post">
				<input type="hidden" name="pagePath" value="${pagePath}">
				<input type="hidden" name="method" value="delete">
				<input type="hidden" name="KHDBH" value="${fn:escapeXml(r.map.KHDBH)}">
				<button>删除</button>
			</form:form>
		</td>
	</tr>
	</c:forEach>
	</tbody>
</table>
</body>
</html>
