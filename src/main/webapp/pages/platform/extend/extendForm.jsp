<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 扩展字段定义（T_COMN_KZZD_DYB）：表单提交到 FormAction，保存后 ExtendProcesser 按 YWDYXH（业务定义编号）重新加载该业务的扩展字段缓存，
     下方用 extendedField 标签（type=design）列出该业务已定义的扩展字段。ZDLX：TEXT、NUMBER、DATE、SELECT、RADIO、CHECKBOX、TEXTAREA…；
     SJLX：STRING、BIG_DECIMAL、TIMESTAMP、CLOB；SFYX：Y 有效。 --%>
<form:config table="T_COMN_KZZD_DYB" processer="com.fenrito.platform.extend.service.ExtendProcesser">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>扩展字段定义</title>
</head>
<body>
<h2>扩展字段定义</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/demo/wryForm.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/extend/extendForm.jsp">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XH" value="${requestScope.FORM_RESULT.data.XH}">
	业务类型 <input name="YWLX" value="${requestScope.FORM_RESULT.data.YWLX}"><br>
	业务定义编号 <input name="YWDYXH" value="${requestScope.FORM_RESULT.data.YWDYXH}"><br>
	字段标识 <input name="ZDMC" value="${requestScope.FORM_RESULT.data.ZDMC}"><br>
	显示名称 <input name="XSZDMC" value="${requestScope.FORM_RESULT.data.XSZDMC}"><br>
	字段类型 <input name="ZDLX" value="${empty requestScope.FORM_RESULT.data.ZDLX ? 'TEXT' : requestScope.FORM_RESULT.data.ZDLX}"><br>
	数据类型 <input name="SJLX" value="${empty requestScope.FORM_RESULT.data.SJLX ? 'STRING' : requestScope.FORM_RESULT.data.SJLX}"><br>
	必填 <input name="SFBT" value="${empty requestScope.FORM_RESULT.data.SFBT ? 'N' : requestScope.FORM_RESULT.data.SFBT}"><br>
	有效 <input name="SFYX" value="${empty requestScope.FORM_RESULT.data.SFYX ? 'Y' : requestScope.FORM_RESULT.data.SFYX}"><br>
	排序号 <input name="PXH" value="${requestScope.FORM_RESULT.data.PXH}"><br>
	说明 <input name="MS" value="${requestScope.FORM_RESULT.data.MS}"><br>
	<button>保存</button>
</form:form>
<table><fenrito:extendedField type="design" businessType="${requestScope.FORM_RESULT.data.YWLX}" defineId="${requestScope.FORM_RESULT.data.YWDYXH}" colNum="3"/></table>
</body>
</html>
