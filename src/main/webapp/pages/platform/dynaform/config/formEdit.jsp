<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- 动态表单设计（T_XTGL_DTBD_BDDY）：form:config 登记本页，处理程序 FormProcesser 维护版本（T_XTGL_DTBD_BBGL）和
     各挂接脚本（JB_* 文本存入 T_COMN_ZDYJBXX，表单行只保存脚本编号）。表单提交到 FormAction（platform/dynaform/config/form.do），
     结果（FORM_RESULT、PAGE_MESSAGE）回到本页。FTYPE：1 基本表单，2 子表单，3 选项卡表单。 --%>
<form:config table="T_XTGL_DTBD_BDDY" processer="com.fenrito.platform.dynaform.service.FormProcesser">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>动态表单设计</title>
</head>
<body>
<h2>动态表单设计</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<c:set var="data" value="${requestScope.FORM_RESULT.data}"/>
<form:form action="/platform/dynaform/config/form.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/dynaform/config/formEdit.jsp">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="FTYPE" value="1">
	<input type="hidden" name="XH" value="${data.XH}">
	<input type="hidden" name="BBXH" value="${data.BBXH}">
	标题 <input name="BT" value="${data.BT}"><br>
	描述 <input name="MS" value="${data.MS}"><br>
	数据表 <input name="BDYXH" value="${data.BDYXH}"><br>
	主键生成 <input name="ZJSCCL" value="${data.ZJSCCL}"> <input name="ZJSCCS" value="${data.ZJSCCS}"><br>
	有效 <input name="SFYX" value="${empty data.SFYX ? '1' : data.SFYX}"><br>
	<c:forTokens var="jb" items="KSJB,JSJB,CSHJB,BCQZXJB,BCHZXJB,XZQZXJB,XZHZXJB,GXQZXJB,GXHZXJB,SCQZXJB,SCHZXJB" delims=",">
		<input type="hidden" name="${jb}" value="${data[jb]}">
		${jb} <textarea name="JB_${jb}" rows="3" cols="80"><c:out value="${data['JB_'.concat(jb)]}"/></textarea><br>
	</c:forTokens>
	<button>保存</button>
</form:form>
<c:if test="${not empty data.XH}"><p><a href="formRelease.jsp?formVersionId=${data.XH}">发布此版本</a></p></c:if>
</body>
</html>
