<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 移动应用编辑（T_EMOP_YYGL，XH 为空时新增）；图标经 muiiconselect、sysiconselect 选择后以参数 MUITBYS、TBYSHLJ 带回 --%>
<form:config table="T_EMOP_YYGL">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<c:if test="${not empty param.XH}">
<fenrito:querySingleRow sql="SELECT * FROM T_EMOP_YYGL WHERE XH = #XH#" var="row"><fenrito:bindParameter name="XH" value="${param.XH}"/></fenrito:querySingleRow>
</c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>移动应用编辑</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>移动应用编辑</h2>
<p><a href="${ctx}/platform/mobile/settings/apphomecontroller/apphomemanage">返回列表</a></p>
<fenrito:query paged="false" sql="SELECT XH, FLMC FROM T_EMOP_YYFLPZ #WHERESTRING# #ORDERSTRING#" orderBy="PXH" var="types"/>
<c:set var="data" value="${not empty requestScope.FORM_RESULT.data ? requestScope.FORM_RESULT.data : row.map}"/>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="${formAction}" method="post">
	<input type="hidden" name="pagePath" value="${pagePath}">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XGSJ" value="${nowText}">
	<c:if test="${empty data.XH}"><input type="hidden" name="CJSJ" value="${nowText}"></c:if>
	序号 <input name="XH" value="${data.XH}" readonly> （新增时为空，自动生成）<br>
	应用名称 <input name="YYMC" value="${fn:escapeXml(data.YYMC)}"><br>
	应用类型（见配置 bd.sys.config.mobile.base.apptypes） <input name="YYLX" value="${fn:escapeXml(data.YYLX)}"><br>
	所属分类 <select name="SSFLXH"><option value=""></option><c:forEach items="${types}" var="t"><option value="${t.map.XH}" ${t.map.XH == data.SSFLXH ? 'selected' : ''}>${fn:escapeXml(t.map.FLMC)}</option></c:forEach></select><br>
	访问地址 <input name="FWDZ" value="${fn:escapeXml(data.FWDZ)}"><br>
	组件参数 <input name="ZJCS" value="${fn:escapeXml(data.ZJCS)}"><br>
	图标类型 <input name="TBLX" value="${fn:escapeXml(data.TBLX)}"><br>
	系统图标 <input name="TBYSHLJ" value="${fn:escapeXml(not empty param.TBYSHLJ ? param.TBYSHLJ : data.TBYSHLJ)}"> <a href="${ctx}/platform/mobile/settings/apphomecontroller/sysiconselect?XH=${data.XH}">选择</a><br>
	MUI图标 <input name="MUITBYS" value="${fn:escapeXml(not empty param.MUITBYS ? param.MUITBYS : data.MUITBYS)}"> <a href="${ctx}/platform/mobile/settings/apphomecontroller/muiiconselect?XH=${data.XH}">选择</a><br>
	VID <input name="VID" value="${fn:escapeXml(data.VID)}"><br>
	数量角标变量 <input name="SLJBBL" value="${fn:escapeXml(data.SLJBBL)}"><br>
	关闭后是否刷新首页 <select name="GBHSFSXSY"><option value="1" ${(empty data.GBHSFSXSY ? '0' : data.GBHSFSXSY) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.GBHSFSXSY ? '0' : data.GBHSFSXSY) == '0' ? 'selected' : ''}>否</option></select><br>
	是否默认显示在首页 <select name="SFMRXSZSY"><option value="1" ${(empty data.SFMRXSZSY ? '0' : data.SFMRXSZSY) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFMRXSZSY ? '0' : data.SFMRXSZSY) == '0' ? 'selected' : ''}>否</option></select><br>
	Android包名 <input name="ANDROID_BM" value="${fn:escapeXml(data.ANDROID_BM)}"><br>
	Android下载地址 <input name="ANDROID_XZDZ" value="${fn:escapeXml(data.ANDROID_XZDZ)}"><br>
	iOS下载地址 <input name="IOS_XZDZ" value="${fn:escapeXml(data.IOS_XZDZ)}"><br>
	授权方式 <select name="YYSQ"><option value="ALL" ${data.YYSQ != 'JS' ? 'selected' : ''}>所有用户</option><option value="JS" ${data.YYSQ == 'JS' ? 'selected' : ''}>按角色</option></select><br>
	排序 <input name="PXH" value="${empty data.PXH ? 0 : data.PXH}" size="6"><br>
	是否有效 <select name="SFYX"><option value="1" ${(empty data.SFYX ? '1' : data.SFYX) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFYX ? '1' : data.SFYX) == '0' ? 'selected' : ''}>否</option></select><br>
	<button>保存</button>
</form:form>
</body>
</html>
