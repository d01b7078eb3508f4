<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 移动终端编辑（T_EMOP_KHDGLB，KHDBH 为终端编号 IMEI） --%>
<form:config table="T_EMOP_KHDGLB" processer="com.fenrito.platform.mobile.settings.imei.controller.ImeiProcesser"/>
<c:if test="${not empty param.KHDBH}">
<fenrito:querySingleRow sql="SELECT * FROM T_EMOP_KHDGLB WHERE KHDBH = #KHDBH#" var="row"><fenrito:bindParameter name="KHDBH" value="${param.KHDBH}"/></fenrito:querySingleRow>
</c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>移动终端编辑</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>移动终端编辑</h2>
<p><a href="${ctx}/platform/mobile/settings/imeicontroller/imeimanage">返回列表</a></p>
<c:set var="data" value="${not empty requestScope.FORM_RESULT.data ? requestScope.FORM_RESULT.data : row.map}"/>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="${formAction}" method="post">
	<input type="hidden" name="pagePath" value="${pagePath}">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XGSJ" value="${nowText}">
	<c:if test="${empty data.KHDBH}"><input type="hidden" name="CJSJ" value="${nowText}"></c:if>
	<input type="hidden" name="XGR" value="${fn:escapeXml(sessionScope.SESSION_USER.yhid)}">
	终端编号（IMEI） <input name="KHDBH" value="${fn:escapeXml(data.KHDBH)}" ${empty data.KHDBH ? '' : 'readonly'}><br>
	SIM卡号 <input name="SJH" value="${fn:escapeXml(data.SJH)}"><br>
	设备类型 <input name="SBLX" value="${fn:escapeXml(data.SBLX)}"><br>
	用户编号 <input name="YHBH" value="${fn:escapeXml(data.YHBH)}"><br>
	用户名称 <input name="YHMC" value="${fn:escapeXml(data.YHMC)}"><br>
	部门编号 <input name="BMBH" value="${fn:escapeXml(data.BMBH)}"><br>
	当前版本 <input name="DQBB" value="${fn:escapeXml(data.DQBB)}"><br>
	允许请求 <select name="SFYXQQ"><option value="1" ${(empty data.SFYXQQ ? '1' : data.SFYXQQ) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFYXQQ ? '1' : data.SFYXQQ) == '0' ? 'selected' : ''}>否</option></select><br>
	<button>保存</button>
</form:form>
</body>
</html>
