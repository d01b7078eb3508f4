<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>步骤动作</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>步骤动作（流程 <c:out value="${lcbh}"/>，步骤 <c:out value="${bzbh}"/>）</h2>
<h3>步骤已有的动作</h3>
<form id="q" data-url="/platform/workflow/workflowbzcontroller/getbzdzlist" onsubmit="return list(this, 'bzdz')">
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	<input type="hidden" name="pageNum" data-type="int" value="1"><input type="hidden" name="pageSize" data-type="int" value="100"> <button>刷新</button>
</form>
<div id="bzdz"></div>
<form data-omit-empty onsubmit="return post('/platform/workflow/workflowConfigController/saveEntity', {dynaform: {table: 'T_WORKFLOW_BZDYDZ', primaryColumn: 'GXBH', info: formJson(this), autoDateColumn: ['XGSJ'], autoUserNameColumn: ['XGR']}}, 'out')">
	修改：关系编号 <input name="GXBH"> 必须办理(1/0) <input name="SFBXCL" size="2"> 只读(1/0) <input name="SFZD" size="2"> 排序号 <input name="PXH" size="4"> <button>修改</button>
</form>
<form onsubmit="return post('/platform/workflow/workflowConfigController/deleteEntiy', {dynaform: {table: 'T_WORKFLOW_BZDYDZ', primaryColumn: 'GXBH', value: this.GXBH.value}}, 'out')">
	去掉：关系编号 <input name="GXBH"> <button>去掉</button>
</form>
<h3>流程的动作</h3>
<form data-url="/platform/workflow/workflowConfigController/queryLCTYDZList" onsubmit="return list(this, 'lcdz')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"> 动作名称 <input name="DZMC"> 有效(1/0) <input name="SFYX" size="2"> <button>查询</button>
</form>
<div id="lcdz"></div>
<form data-url="/platform/workflow/workflowbzcontroller/savedz2bz" onsubmit="return send(this)">
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	给步骤加上动作：动作编号（逗号分隔） <input name="BHList" data-type="list" size="40"> <button>加上</button>
</form>
<h3>新建流程动作（T_WORKFLOW_LCDYDZ）</h3>
<form data-omit-empty onsubmit="return post('/platform/workflow/workflowbzcontroller/savedz', {dynaform: {table: 'T_WORKFLOW_LCDYDZ', info: formJson(this)}}, 'out')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	名称 <input name="DZMC"> 代码 <input name="DZDM"> 说明 <input name="DZMS"> 类型 <input name="DZLX"> 地址 <input name="DZLJ" size="40"><br>
	有效(1/0) <input name="SFYX" value="1" size="2"> 只读(1/0) <input name="SFZD" value="0" size="2"> 手机可用(1/0) <input name="SFYXSJCL" value="0" size="2"> 排序号 <input name="PXH" size="4"> <button>新建</button>
</form>
<script>list(document.getElementById('q'), 'bzdz');</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
