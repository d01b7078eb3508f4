<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 打印模板书签（T_XTGL_PRINT_SQB）：表单提交到 FormAction，保存前 PrintFormProcesser 把取数语句 SQLYJ 中转义过的引号、尖括号还原，
     存入可执行的 SQL。SQGS：TEXT 文本、TABLE 表格。参数 XH 打开已有书签（由 print.jsp 登记模板时生成）。 --%>
<form:config table="T_XTGL_PRINT_SQB" processer="com.fenrito.platform.print.processer.PrintFormProcesser">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>打印模板书签</title>
</head>
<body>
<h2>打印模板书签</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/demo/wryForm.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/print/bookmarkForm.jsp">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XH" value="${requestScope.FORM_RESULT.data.XH}">
	模板序号 <input name="MBXH" value="${requestScope.FORM_RESULT.data.MBXH}"><br>
	书签名称 <input name="SQMC" value="${requestScope.FORM_RESULT.data.SQMC}"><br>
	书签格式 <input name="SQGS" value="${empty requestScope.FORM_RESULT.data.SQGS ? 'TEXT' : requestScope.FORM_RESULT.data.SQGS}"><br>
	取数语句 <textarea name="SQLYJ" rows="3" cols="80"><c:out value="${requestScope.FORM_RESULT.data.SQLYJ}"/></textarea><br>
	<button>保存</button>
</form:form>
</body>
</html>
