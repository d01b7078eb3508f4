<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 应用分类编辑（T_EMOP_YYFLPZ，处理程序 AppConfigProcesser：修改后按允许定制数量清理用户定制）；XH=index 的首页分类由控制器补建 --%>
<form:config table="T_EMOP_YYFLPZ" processer="com.fenrito.platform.mobile.settings.apphome.controller.AppConfigProcesser">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<c:if test="${not empty param.XH}">
<fenrito:querySingleRow sql="SELECT * FROM T_EMOP_YYFLPZ WHERE XH = #XH#" var="row"><fenrito:bindParameter name="XH" value="${param.XH}"/></fenrito:querySingleRow>
</c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>应用分类编辑</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>应用分类编辑</h2>
<p><a href="${ctx}/platform/mobile/settings/apphomecontroller/apptypemanage">返回列表</a> | <a href="${ctx}/platform/mobile/settings/apphomecontroller/appconfigsm">配置说明</a></p>
<c:set var="data" value="${not empty requestScope.FORM_RESULT.data ? requestScope.FORM_RESULT.data : row.map}"/>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="${formAction}" method="post">
	<input type="hidden" name="pagePath" value="${pagePath}">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XGSJ" value="${nowText}">
	<c:if test="${empty data.XH}"><input type="hidden" name="CJSJ" value="${nowText}"></c:if>
	序号 <input name="XH" value="${data.XH}" readonly> （新增时为空，自动生成）<br>
	分类名称 <input name="FLMC" value="${fn:escapeXml(data.FLMC)}"><br>
	应用行数 <input name="YYHS" value="${empty data.YYHS ? 0 : data.YYHS}" size="6"><br>
	每行应用个数 <input name="MHYYGS" value="${empty data.MHYYGS ? 0 : data.MHYYGS}" size="6"><br>
	是否允许定制 <select name="SFYXDZ"><option value="1" ${(empty data.SFYXDZ ? '0' : data.SFYXDZ) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFYXDZ ? '0' : data.SFYXDZ) == '0' ? 'selected' : ''}>否</option></select><br>
	允许定制数量（0 为不限） <input name="YXDZSL" value="${empty data.YXDZSL ? 0 : data.YXDZSL}" size="6"><br>
	是否显示标题 <select name="SFXSBT"><option value="1" ${(empty data.SFXSBT ? '0' : data.SFXSBT) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFXSBT ? '0' : data.SFXSBT) == '0' ? 'selected' : ''}>否</option></select><br>
	是否显示标题分隔线 <select name="SFXSBTFGX"><option value="1" ${(empty data.SFXSBTFGX ? '0' : data.SFXSBTFGX) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFXSBTFGX ? '0' : data.SFXSBTFGX) == '0' ? 'selected' : ''}>否</option></select><br>
	是否显示分页 <select name="SFXSFY"><option value="1" ${(empty data.SFXSFY ? '0' : data.SFXSFY) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFXSFY ? '0' : data.SFXSFY) == '0' ? 'selected' : ''}>否</option></select><br>
	是否显示模块分隔条 <select name="SFXSMKFGT"><option value="1" ${(empty data.SFXSMKFGT ? '0' : data.SFXSMKFGT) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFXSMKFGT ? '0' : data.SFXSMKFGT) == '0' ? 'selected' : ''}>否</option></select><br>
	数字角标查询服务 <input name="SZJBCXFW" value="${fn:escapeXml(data.SZJBCXFW)}"><br>
	排序 <input name="PXH" value="${empty data.PXH ? 0 : data.PXH}" size="6"><br>
	<button>保存</button>
</form:form>
</body>
</html>
