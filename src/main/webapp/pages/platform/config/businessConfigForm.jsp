<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- 业务配置（T_COMN_YWPZ）：表单提交到 FormAction，保存后 BusinessConfigurationProcesser 重新加载业务配置缓存（Y3 中转义的字符还原）。 --%>
<form:config table="T_COMN_YWPZ" processer="com.fenrito.platform.config.businessconfig.service.BusinessConfigurationProcesser">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>业务配置</title>
</head>
<body>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/demo/wryForm.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/config/businessConfigForm.jsp">
	<input type="hidden" name="method" value="save">
	序号 <input name="XH" value="${requestScope.FORM_RESULT.data.XH}" readonly>（新增时为空，自动生成）<br>
	模块类型 <input name="MKLX" value="${requestScope.FORM_RESULT.data.MKLX}"><br>
	配置类型 <input name="PZLX" value="${requestScope.FORM_RESULT.data.PZLX}"><br>
	值1 <input name="Y1" value="${requestScope.FORM_RESULT.data.Y1}"><br>
	值2 <input name="Y2" value="${requestScope.FORM_RESULT.data.Y2}"><br>
	值3 <textarea name="Y3">${requestScope.FORM_RESULT.data.Y3}</textarea><br>
	值4 <input name="Y4" value="${requestScope.FORM_RESULT.data.Y4}"><br>
	值5 <input name="Y5" value="${requestScope.FORM_RESULT.data.Y5}"><br>
	值6 <input name="Y6" value="${requestScope.FORM_RESULT.data.Y6}"><br>
	备注 <input name="BZ" value="${requestScope.FORM_RESULT.data.BZ}"><br>
	<button>保存</button>
</form:form>
</body>
</html>
