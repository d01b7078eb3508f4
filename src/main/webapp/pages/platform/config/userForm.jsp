<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 用户维护（T_ADMIN_RMS_YH）：表单提交到 FormAction，保存后 UserProcesser 把 E_<扩展字段编号> 参数存为该用户的扩展字段值（T_COMN_KZZD_JGB），
     已有的值被更新。参数 YWDYXH（扩展字段的业务定义编号）给出时，页面用 extendedField 标签列出这些扩展字段及该用户已存的值。 --%>
<form:config table="T_ADMIN_RMS_YH" processer="com.fenrito.platform.config.UserProcesser"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>用户维护</title>
</head>
<body>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/demo/wryForm.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/config/userForm.jsp">
	<input type="hidden" name="method" value="save">
	用户编号 <input name="YHID" value="${requestScope.FORM_RESULT.data.YHID}"><br>
	系统帐号 <input name="XTZH" value="${requestScope.FORM_RESULT.data.XTZH}"><br>
	用户名称 <input name="YHMC" value="${requestScope.FORM_RESULT.data.YHMC}"><br>
	<input type="hidden" name="YWDYXH" value="${fn:escapeXml(param.YWDYXH)}">
	<c:if test="${not empty param.YWDYXH}">
	<table><fenrito:extendedField type="edit" businessType="YH" defineId="${param.YWDYXH}" businessId="${empty requestScope.FORM_RESULT.data.YHID ? param.YHID : requestScope.FORM_RESULT.data.YHID}" colNum="2"/></table>
	</c:if>
	<input type="hidden" name="SFYX" value="1">
	<input type="hidden" name="CWCS" value="0">
	<button>保存</button>
</form:form>
</body>
</html>
