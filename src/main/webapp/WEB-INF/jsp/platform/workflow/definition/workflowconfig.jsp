<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程配置</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程配置</h2>
<textarea id="ids" hidden><c:out value="${lcbh}"/>,<c:out value="${bzbh}"/></textarea>
<p>系统 <c:out value="${systemId}"/>，流程 <c:out value="${lcbh}"/><c:if test="${not empty bzbh}">，步骤 <c:out value="${bzbh}"/></c:if>
<a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowdefineList'/>">流程列表</a>
| <a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowdefintion?lcbh=${lcbh}'/>">基本信息</a>
| <a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/toWorkflowDefine?lcbh=${lcbh}'/>">设计</a>
| <a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/editworkflownotice?lcbh=${lcbh}'/>">流程提醒</a>
| <a href="<c:url value='/platform/workflow/workflowConfigController/workflowparamter?lcbh=${lcbh}'/>">流程变量</a>
| <a href="<c:url value='/platform/workflow/listener/listenercontroller/listenerSelect/${lcbh}'/>">监听程序</a></p>

<h3>步骤</h3>
<form data-url="/platform/workflow/workflowConfigController/querysteplist" onsubmit="return list(this, 'steps')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"> <button>查询步骤</button>
</form>
<div id="steps"></div>
<form onsubmit="return go('/platform/workflow/definition/workflowdefinecontroller/workflowconfig?lcbh=' + encodeURIComponent(LCBH) + '&amp;bzbh=' + encodeURIComponent(this.bzbh.value))">
	配置步骤：步骤编号 <input name="bzbh" value="<c:out value='${bzbh}'/>"> <button>打开</button>
</form>

<c:if test="${not empty bzbh}">
<h3>步骤定义（T_WORKFLOW_LCBZDY）</h3>
<p><button type="button" onclick="readStep()">读取</button>
<button type="button" onclick="post('/platform/workflow/workflowbzcontroller/dynaupdate', {dynaform: {table: 'T_WORKFLOW_LCBZDY', primaryColumn: 'BZBH', value: BZBH, primaryValue: BZBH, info: rowOf('step')}}, 'out')">保存</button>
<a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/editworkflownoticeconfig?lcbh=${lcbh}&bzbh=${bzbh}'/>">步骤提醒</a>
| <a href="<c:url value='/platform/workflow/workflowbzcontroller/todzmanager?lcbh=${lcbh}&bzbh=${bzbh}'/>">步骤动作</a>
| <a href="<c:url value='/platform/workflow/workflowbzcontroller/toaddjob?bzbh=${bzbh}&gridName=clrjob'/>">处理人脚本</a></p>
<div id="step"></div>

<h3>步骤处理人定义（T_WORKFLOW_CLRDY，步骤的 CLRDYBH）</h3>
<form data-url="/platform/workflow/workflowbzcontroller/getclrlist" onsubmit="return list(this, 'clr')">
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>"> 定义编号（可空） <input name="DYBH"> <button>查询</button>
</form>
<div id="clr"></div>
<form onsubmit="return post('/platform/workflow/workflowbzcontroller/addclr', {BZBH: BZBH, dynaform: {table: 'T_WORKFLOW_CLRDY', info: formJson(this)}}, 'out')" data-omit-empty>
	新建处理人定义：名称 <input name="CSMC"> 处理类型 <input name="CLLX"> 办理类型 <input name="BXCLLX"> 选择方式 <input name="CLRXZFS" placeholder="Select / Groups / Parameter ..."> 脚本编号 <input name="JBBH"> <button>新建</button>
</form>
<form onsubmit="var f = formJson(this), id = f.DYBH, clrs = f.CLRS ? f.CLRS.split(',') : null; delete f.CLRS; return post('/platform/workflow/workflowbzcontroller/updateclr', {CLRS: clrs, dynaform: {table: 'T_WORKFLOW_CLRDY', primaryColumn: 'DYBH', value: id, primaryValue: id, info: f}}, 'out')" data-omit-empty>
	修改处理人定义：定义编号 <input name="DYBH"> 名称 <input name="CSMC"> 处理类型 <input name="CLLX"> 办理类型 <input name="BXCLLX"> 选择方式 <input name="CLRXZFS"> 脚本编号 <input name="JBBH"><br>
	（选择方式为 Select 时）指定处理人（用户编号，逗号分隔） <input name="CLRS" size="40"> <button>修改</button>
</form>
<form method="post" action="<c:url value='/platform/workflow/workflowConfigController/queryClrList'/>" target="plain">处理人定义（按编号） <input name="dybh"> <button>查询</button></form>
<form method="post" action="<c:url value='/platform/workflow/workflowConfigController/queryUserList'/>" target="plain">定义中的用户（按编号） <input name="dybh"> <button>查询</button></form>
<iframe name="plain" width="100%" height="120"></iframe>

<h3>处理人用户组</h3>
<form data-url="/platform/workflow/workflowbzcontroller/getclryhzlist" onsubmit="return list(this, 'yhzlist')">
	用户组名称 <input name="ZMC"> 有效(1/0) <input name="SFYX" size="2" value="1">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4"> <button>可用用户组</button>
</form>
<div id="yhzlist"></div>
<form data-url="/platform/workflow/workflowbzcontroller/getclryhz" onsubmit="return list(this, 'yhz')">定义中的用户组：定义编号 <input name="DYBH"> <button>查询</button></form>
<div id="yhz"></div>
<form data-url="/platform/workflow/workflowbzcontroller/getclryhbyzbh" onsubmit="return list(this, 'yhzyh')">组内用户：用户组编号 <input name="ZBH"> <button>查询</button></form>
<div id="yhzyh"></div>
<form data-url="/platform/workflow/workflowbzcontroller/saveclryhzinfo" onsubmit="return send(this)">
	定义加用户组：定义编号 <input name="DYBH"> 用户组编号 <input name="YHZBH"> 默认处理人 <input name="MRCLR"> 排序号 <input name="PXH" size="4" value="0"> <button>保存</button>
</form>

<h3>步骤 SQL 脚本</h3>
<form data-url="/platform/workflow/workflowbzcontroller/getsqllist" onsubmit="return list(this, 'sql')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"><input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	类型 <input name="SSLX"> <input type="hidden" name="pageNum" data-type="int" value="1"><input type="hidden" name="pageSize" data-type="int" value="50"> <button>查询</button>
</form>
<div id="sql"></div>
<form onsubmit="return post('/platform/workflow/workflowbzcontroller/dynasave', {dynaform: {table: 'T_WORKFLOW_SQL_SCRIPT', info: formJson(this)}}, 'out')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"><input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	新增：SQL <input name="SQLJB" size="60"> 参数 <input name="SQLVALUES"> 类型（流转 / 退回） <input name="SSLX"> <button>新增</button>
</form>
<form onsubmit="return post('/platform/workflow/workflowConfigController/deleteEntiy', {dynaform: {table: 'T_WORKFLOW_SQL_SCRIPT', primaryColumn: 'BH', value: this.BH.value}}, 'out')">
	删除：编号 <input name="BH"> <button>删除</button>
</form>

<h3>子流程</h3>
<form data-url="/platform/workflow/workflowbzcontroller/getZlcbzlist" onsubmit="return list(this, 'zlc')">
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>"> <button>查询</button>
</form>
<div id="zlc"></div>
<form onsubmit="return post('/platform/workflow/workflowbzcontroller/dynasave', {dynaform: {table: 'T_WORKFLOW_BZZLCDY', info: formJson(this)}}, 'out')" data-omit-empty>
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	新增：子流程编号 <input name="ZLCBH"> 启动状态 <select name="QDLCZT"><option>NONE_DONE</option><option>WAIT</option><option>CANCEL_WAIT</option><option>TRANSITION</option><option>FINISH</option></select> 运行到步骤（可空） <input name="ZLCYXBZ">
	运行后状态 <select name="YZHLCZT"><option>NONE_DONE</option><option>WAIT</option><option>CANCEL_WAIT</option><option>TRANSITION</option><option>FINISH</option></select> 协同处理 <select name="ZLCYXZK"><option>PROCESSED_ALL</option><option>PROCESSED_SINGLE</option></select> 有效(1/0) <input name="SFYX" value="1" size="2"> <button>新增</button>
</form>

<h3>步骤自定义信息</h3>
<form onsubmit="return post('/platform/workflow/workflowbzcontroller/savezdyxx', {dynaform: {table: 'T_WORKFLOW_BZZDYXX', info: formJson(this)}}, 'out')" data-omit-empty>
	<input type="hidden" name="BZBH" value="<c:out value='${bzbh}'/>">
	退回 <input name="THDY" size="6"> 自动流转 <input name="ZDLZDY" size="6"> 手工流转 <input name="SGLZDY" size="6"> 抄送 <input name="CSDY" size="6"> 结束 <input name="JSLCDY" size="6">
	有效(1/0) <input name="SFYX" value="1" size="2"> <button>保存</button>
</form>
</c:if>

<h3>启动人</h3>
<form data-url="/platform/workflow/workflowConfigController/queryStartUserList" onsubmit="return send(this)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"> 部门编号（可空） <input name="BMBH"> <button>查询</button>
</form>
<form onsubmit="var f = formJson(this); return post('/platform/workflow/workflowConfigController/saveOrgEntitys', {lcbh: LCBH, orgjs: f.orgjs, bmjsLst: f.BMBH ? [{BMBH: f.BMBH, BMJS: f.BMJS}] : []}, 'out')">
	全组织可启动的角色（# 分隔） <input name="orgjs"> 部门编号 <input name="BMBH"> 该部门可启动的角色（# 分隔） <input name="BMJS"> <button>保存</button>
</form>
<form data-url="/platform/workflow/workflowConfigController/deleteQdrdys" onsubmit="return send(this)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"> 删除启动人定义：部门编号（空为全部） <input name="BMBH"> <button>删除</button>
</form>

<h3>动作、附件</h3>
<form data-url="/platform/workflow/workflowConfigController/queryLCTYDZList" onsubmit="return list(this, 'dz')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"> 动作名称 <input name="DZMC"> 有效(1/0) <input name="SFYX" size="2"> <button>流程动作</button>
</form>
<div id="dz"></div>
<form data-url="/platform/workflow/workflowConfigController/queryAttchemntList" onsubmit="return list(this, 'fj')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>"> <button>流程附件</button>
</form>
<div id="fj"></div>
<form method="post" action="<c:url value='/platform/workflow/workflowConfigController/queryLCDYDZList'/>" target="plain2"><input type="hidden" name="flowType" value="<c:out value='${lcbh}'/>"> <button>流程表单关联</button></form>
<form method="post" action="<c:url value='/platform/workflow/workflowConfigController/queryScriptList'/>" target="plain2">脚本（按编号） <input name="jbbh"> <button>查询</button></form>
<iframe name="plain2" width="100%" height="120"></iframe>

<h3>通用：读取 / 保存 / 批量保存 / 删除定义表的行</h3>
<form data-url="/platform/workflow/workflowConfigController/readEntiy" onsubmit="return sendBody(this)"><textarea name="body" rows="2" cols="100">{"dynaform": {"table": "T_WORKFLOW_YWLCDY", "primaryColumn": "LCBH", "value": ""}}</textarea> <button>读取</button></form>
<form data-url="/platform/workflow/workflowConfigController/saveEntity" onsubmit="return sendBody(this)"><textarea name="body" rows="2" cols="100">{"dynaform": {"table": "T_WORKFLOW_TZCL", "primaryColumn": "DYBH", "info": {}, "autoDateColumn": ["CJSJ", "XGSJ"], "autoUserNameColumn": ["CJR", "XGR"]}}</textarea> <button>保存</button></form>
<form data-url="/platform/workflow/workflowConfigController/saveEntitys" onsubmit="return sendBody(this)"><textarea name="body" rows="2" cols="100">{"dynaform": {"table": "T_WORKFLOW_QDRDY", "primaryColumn": "BH", "infos": [], "autoDateColumn": ["CJSJ", "XGSJ"], "autoUserNameColumn": ["CJR", "XGR"]}}</textarea> <button>批量保存</button></form>
<form data-url="/platform/workflow/workflowConfigController/deleteEntiy" onsubmit="return sendBody(this)"><textarea name="body" rows="2" cols="100">{"dynaform": {"table": "T_WORKFLOW_TZCL", "primaryColumn": "DYBH", "value": ""}}</textarea> <button>删除</button></form>
<script>
var IDS = document.getElementById('ids').value.split(','), LCBH = IDS[0], BZBH = IDS[1];
function readStep() {
	return post('/platform/workflow/workflowConfigController/readEntiy', {dynaform: {table: 'T_WORKFLOW_LCBZDY', primaryColumn: 'BZBH', value: BZBH}}, 'out', function (d) { editRow('step', d); });
}
if (BZBH) { readStep(); }
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
