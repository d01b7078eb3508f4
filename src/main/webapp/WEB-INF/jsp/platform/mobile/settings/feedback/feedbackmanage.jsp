<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 意见反馈列表（T_KIT_FEEDBACK，状态名称取代码表 KIT_FEEDBACK_STATUS）：处理、删除 --%>
<form:config table="T_KIT_FEEDBACK"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>意见反馈</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>意见反馈</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<fenrito:query paged="false" sql="SELECT FK.XH, FK.QCONTENT, FK.FKRNAME, FK.PHONE, FK.EMAIL, FK.QQ, FK.EXPECTT, FK.CJSJ, DM.DMMC STATUS_NAME FROM T_KIT_FEEDBACK FK LEFT JOIN T_PLATFORM_GGDMZ DM ON DM.DM = FK.STATUS AND DM.DMJBH = 'KIT_FEEDBACK_STATUS' #WHERESTRING# #ORDERSTRING#" orderBy="FK.CJSJ" way="DESC" var="feedbacks"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>问题描述</th><th>反馈人</th><th>电话</th><th>邮箱</th><th>QQ</th><th>期望完成</th><th>反馈时间</th><th>状态</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${feedbacks}" var="r">
	<tr>
		<td>${fn:escapeXml(r.map.QCONTENT)}</td><td>${fn:escapeXml(r.map.FKRNAME)}</td><td>${fn:escapeXml(r.map.PHONE)}</td><td>${fn:escapeXml(r.map.EMAIL)}</td><td>${fn:escapeXml(r.map.QQ)}</td>
		<td>${r.map.EXPECTT}</td><td>${r.map.CJSJ}</td><td>${r.map.STATUS_NAME}</td>
		<td>
			<a href="${ctx}/platform/mobile/settings/feedbackcontroller/feedbackedit?XH=${r.map.XH}">处理</a>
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
