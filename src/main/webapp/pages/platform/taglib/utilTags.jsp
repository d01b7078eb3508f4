<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- fenrito-util.tld 中没有其他页面使用的标签：代码表与 SQL 下拉、多选、可输入下拉、代码名称、日期、
     行政区划、行业、流域、用户/部门名称、搜索栏；皮肤样式、Lodop 打印、页面日志、列表导出 Excel。
     参数：dmjbh 代码集（缺省 XB）、code 所选代码、codes 多选代码（逗号分隔）、RQ 日期、parentCode 上级区划（缺省 440000）、
     userId 用户ID（缺省当前用户）、logMessage 要记入系统日志的信息（logLevel 级别，缺省 ERROR）、EXPORT_FLAG=true 把下面的列表转到导出页。 --%>
<c:set var="dmjbh" scope="request" value="${empty param.dmjbh ? 'XB' : param.dmjbh}"/>
<c:set var="selectedCode" value="${param.code}"/>
<%-- 导出：EXPORT_FLAG=true 时本页列表（exportRows）转到导出页，需在页面输出之前 --%>
<fenrito:export sheetName="代码" reportName="代码列表">
<fenrito:exportField property="DM" title="代码"/>
<fenrito:exportField property="DMNR" title="名称"/>
<fenrito:query sql="SELECT DM, DMNR FROM T_COMN_GGDMZ WHERE SFYX = '1' #WHERESTRING# ORDER BY PXM" var="exportRows" paged="false">
	<fenrito:queryField name="dmjbh" field="DMJBH"/>
</fenrito:query>
</fenrito:export>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>通用标签</title>
<fenrito:cssInclude path="main.css"/>
</head>
<body>
<fenrito:lodopPrinter function="printTags"/>
<c:if test="${not empty param.logMessage}"><fenrito:logger level="${empty param.logLevel ? 'ERROR' : param.logLevel}" message="${param.logMessage}" mk="utilTags" commit="true"/></c:if>
<h2>通用标签</h2>
<form id="opForm" method="get">
<p>代码集 <input name="dmjbh" value="${dmjbh}"> 代码 <fenrito:bselect id="code" name="code" dmjbh="${dmjbh}" value="${param.code}"/>
 名称 <span id="codeName"><fenrito:cache dmjbh="${dmjbh}" codeId="${param.code}"/></span></p>
<p>多选 <fenrito:multiSelect id="codes" name="codes" dmjbh="${dmjbh}" value="${param.codes}"/></p>
<fenrito:query sql="SELECT DM, DMNR FROM T_COMN_GGDMZ WHERE SFYX = '1' #WHERESTRING# ORDER BY PXM" var="codeRows" paged="false">
	<fenrito:queryField name="dmjbh" field="DMJBH"/>
</fenrito:query>
<p>可输入下拉 <fenrito:select name="typed" value="selectedCode" listName="codeRows" label="DMNR" text="DM" width="200px"/></p>
<p>日期 <fenrito:basicDate id="RQ" name="RQ" value="${param.RQ}"/></p>
<p>上级区划 <input name="parentCode" value="${empty param.parentCode ? '440000' : param.parentCode}">
 区划 <fenrito:division id="xzqh" name="xzqh" parentCode="${empty param.parentCode ? '440000' : param.parentCode}" value="${param.xzqh}"/></p>
<p>行业 <fenrito:industry id="hylx" name="hylx" value="${param.hylx}"/> 流域 <fenrito:basin id="ly" name="ly" value="${param.ly}"/></p>
<p>用户ID <input name="userId" value="${param.userId}"> 姓名 <span id="userName"><fenrito:getName type="user" id="${empty param.userId ? sessionScope.helper.id : param.userId}"/></span></p>
<p>日志信息 <input name="logMessage"> 级别 <select name="logLevel"><option>ERROR</option><option>WARN</option><option>INFO</option></select></p>
<fenrito:searchCriteria options="[{\"name\":\"代码\",\"elementName\":\"q_CODE\",\"dmjbh\":\"${dmjbh}\"}]" searchBoxName="q_SEARCH" placeholder="请输入关键字"/>
<p><button>刷新</button> <button name="EXPORT_FLAG" value="true">导出 Excel</button></p>
</form>
<h3>代码列表</h3>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<tr><th>代码</th><th>名称</th></tr>
	<c:forEach items="${exportRows}" var="row"><tr><td>${row.map.DM}</td><td>${row.map.DMNR}</td></tr></c:forEach>
</table>
</body>
</html>
