<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤处理人脚本</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>步骤处理人脚本（步骤 <c:out value="${bzbh}"/>）</h2>
<p>列表：<c:out value="${gridName}"/></p>
<form data-url="/platform/workflow/workflowbzcontroller/getbzclrjoblist" onsubmit="return list(this, 'jobs')">
	<input type="hidden" name="YYBH" value="<c:out value='${bzbh}'/>"> 应用类型 <input name="YYLX"> 脚本编号 <input name="JBBH">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4"> <button>查询</button>
</form>
<div id="jobs"></div>
<h3>新增脚本</h3>
<form onsubmit="return post('/platform/workflow/workflowbzcontroller/saveclrjob', {dynaform: {table: 'T_COMN_ZDYJBXX', info: formJson(this)}}, 'out')">
	<input type="hidden" name="YYBH" value="<c:out value='${bzbh}'/>">
	应用类型 <input name="YYLX"> 脚本语言 <input name="JBZYY" value="javascript"> 有效(1/0) <input name="SFYX" value="1" size="2"> 备注 <input name="BZ"><br>
	脚本 <textarea name="JBNR" rows="6" cols="80"></textarea><br>
	<button>新增</button>
</form>
<h3>修改脚本</h3>
<form data-omit-empty onsubmit="return post('/platform/workflow/workflowConfigController/saveEntity', {dynaform: {table: 'T_COMN_ZDYJBXX', primaryColumn: 'JBBH', info: formJson(this), autoDateColumn: ['XGSJ'], autoUserNameColumn: ['XGR']}}, 'out')">
	脚本编号 <input name="JBBH"> 有效(1/0) <input name="SFYX" size="2"><br>
	脚本 <textarea name="JBNR" rows="6" cols="80"></textarea><br>
	<button>修改</button>
</form>
<form method="post" action="<c:url value='/platform/workflow/workflowConfigController/queryScriptList'/>" target="plain">按编号查看脚本 <input name="jbbh"> <button>查看</button></form>
<iframe name="plain" width="100%" height="120"></iframe>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
