<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 意见反馈处理（T_KIT_FEEDBACK）：修改状态与反馈内容 --%>
<form:config table="T_KIT_FEEDBACK">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<c:if test="${not empty param.XH}">
<fenrito:querySingleRow sql="SELECT * FROM T_KIT_FEEDBACK WHERE XH = #XH#" var="row"><fenrito:bindParameter name="XH" value="${param.XH}"/></fenrito:querySingleRow>
</c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>意见反馈处理</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>意见反馈处理</h2>
<p><a href="${ctx}/platform/mobile/settings/feedbackcontroller/feedbackmanage">返回列表</a></p>
<fenrito:query paged="false" sql="SELECT DM, DMMC FROM T_PLATFORM_GGDMZ WHERE DMJBH = 'KIT_FEEDBACK_STATUS' #WHERESTRING# #ORDERSTRING#" orderBy="PXH" var="statuses"/>
<c:set var="data" value="${not empty requestScope.FORM_RESULT.data ? requestScope.FORM_RESULT.data : row.map}"/>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="${formAction}" method="post">
	<input type="hidden" name="pagePath" value="${pagePath}">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XGSJ" value="${nowText}">
	<c:if test="${empty data.XH}"><input type="hidden" name="CJSJ" value="${nowText}"></c:if>
	序号 <input name="XH" value="${data.XH}" readonly><br>
	问题描述<br><textarea name="QCONTENT" rows="4" cols="60">${fn:escapeXml(data.QCONTENT)}</textarea><br>
	反馈人 <input name="FKRNAME" value="${fn:escapeXml(data.FKRNAME)}"><br>
	电话 <input name="PHONE" value="${fn:escapeXml(data.PHONE)}"><br>
	邮箱 <input name="EMAIL" value="${fn:escapeXml(data.EMAIL)}"><br>
	QQ <input name="QQ" value="${fn:escapeXml(data.QQ)}"><br>
	状态 <select name="STATUS"><option value=""></option><c:forEach items="${statuses}" var="s"><option value="${s.map.DM}" ${s.map.DM == data.STATUS ? 'selected' : ''}>${s.map.DMMC}</option></c:forEach></select><br>
	<button>保存</button>
</form:form>
</body>
</html>
