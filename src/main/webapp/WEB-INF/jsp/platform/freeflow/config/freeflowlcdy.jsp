<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程定义</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程定义</h2>
<p>流程编号：<c:out value="${lcbh}"/>（0 表示新建）
<a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/freeflowlcdylist'/>">返回流程列表</a>
<a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/freeflowrolelist'/>">流程角色</a></p>

<h3>基本信息</h3>
<form id="lcdy" data-url="/platform/freeflow/freeflowconfigcontroller/savefreeflow" onsubmit="return send(this, 'out', saved)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	<p>流程名称 <input name="LCMC" size="30"> 流程模块 <input name="LCMK"> 所属系统 <input name="XTBH"> 排序号 <input name="PXH" size="4"> 有效(1/0) <input name="SFYX" value="1" size="2"></p>
	<p>流程期限 <input name="LCQX" size="4"> 期限单位 <select name="QXDW"><option value="">（无）</option><option>WorkingDay</option><option>Day</option><option>Hour</option><option>WorkingHour</option></select>
	签收方式 <input name="QSFS" placeholder="AUTO 为自动签收"> 人员选择方式 <input name="RYXZFS"> 显示公共意见(1/0) <input name="SFXSGGYJ" value="1" size="2"> 允许手机处理(1/0) <input name="SFYXSJCL" value="0" size="2"></p>
	<p>启动页面 <input name="QDYM" size="50"> 业务录入页面 <input name="YWLRYM" size="50"></p>
	<p>流程实现类 <input name="LCSXL" size="50"> 业务主表 <input name="YWZB"></p>
	<p>备注 <input name="BZ" size="60"></p>
	<button>保存</button>
	<button type="button" onclick="post('/platform/freeflow/freeflowconfigcontroller/checkywsxl', {ywsxl: this.form.LCSXL.value}, 'out')">检查实现类</button>
	<button type="button" onclick="post('/platform/freeflow/freeflowconfigcontroller/checkywzb', {ywzb: this.form.YWZB.value}, 'out')">检查业务主表</button>
	<button type="button" onclick="post('/platform/freeflow/freeflowconfigcontroller/reloadfreeflow', {LCBH: this.form.LCBH.value}, 'out')">重新加载缓存</button>
</form>
<script>
function load() {
	var f = document.getElementById('lcdy');
	if (f.LCBH.value && f.LCBH.value !== '0') {
		post('/platform/freeflow/freeflowconfigcontroller/queryfreeflowbylcbh', {LCBH: f.LCBH.value}, 'out',
			function (d) { fill(f, d); f.XTBH.value = d && d.SSXT ? d.SSXT : ''; });
	}
}
function saved(d) {
	var f = document.getElementById('lcdy');
	if (d.result && d.LCBH && d.LCBH !== f.LCBH.value) { go('/platform/freeflow/freeflowconfigcontroller/tofreeflowdefine/' + encodeURIComponent(d.LCBH)); }
}
</script>

<h3>启动角色</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowqdr" onsubmit="return list(this, 'qdr_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	页码 <input name="pageNum" data-type="int" value="1"> 每页 <input name="pageSize" data-type="int" value="50"> <button>查询</button>
</form>
<div id="qdr_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/addqdrdy" onsubmit="return send(this)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	增加启动角色（角色编号，逗号分隔） <input name="JSBHS" size="40"> <button>增加</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deleteqdrdy" onsubmit="return send(this)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	删除启动角色（角色编号，逗号分隔；ALL 为全部） <input name="JSBHS" size="40"> <button>删除</button>
</form>
<h3>处理人定义（角色 → 下一步角色）</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowclr" onsubmit="return list(this, 'freeflowclr_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色名称 <input name="JSMC">
	页码 <input name="pageNum" data-type="int" value="1">
	每页 <input name="pageSize" data-type="int" value="50">
	<button>查询</button>
</form>
<div id="freeflowclr_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/addfreeflowclr" onsubmit="return send(this)">
	新增：<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色编号（逗号分隔） <input name="JSBH">
	下一步角色编号（逗号分隔） <input name="XYBJSBH">
	脚本类型 <input name="JBLX">
	条件脚本 <input name="TJJBNR">
	步骤期限 <input name="BZQX">
	期限单位 <input name="QXDW">
	发送消息(1/0) <input name="SFFSXX" value="0">
	消息类型 <input name="XXLX">
	消息内容 <input name="XXNR">
	过滤类型 <input name="GLLX">
	SQL语句 <input name="SQLYJ">
	<button>新增</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/updatefreeflowclr" data-omit-empty onsubmit="return send(this)">
	修改（空项不改）：编号 <input name="BH">
	条件脚本编号 <input name="TJJBBH">
	角色编号（逗号分隔） <input name="JSBH">
	下一步角色编号 <input name="XYBJSBH">
	脚本类型 <input name="JBLX">
	条件脚本 <input name="TJJBNR">
	步骤期限 <input name="BZQX">
	期限单位 <input name="QXDW">
	发送消息 <input name="SFFSXX">
	消息类型 <input name="XXLX">
	消息内容 <input name="XXNR">
	过滤类型 <input name="GLLX">
	SQL语句 <input name="SQLYJ">
	<button>修改</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowclr" onsubmit="return send(this)">
	删除：编号（逗号分隔） <input name="BH">
	对应的条件脚本编号（逗号分隔） <input name="TJJBBH">
	<button>删除</button>
</form>
<h3>意见类型</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowyjlx" onsubmit="return list(this, 'freeflowyjlx_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色名称 <input name="JSMC">
	页码 <input name="pageNum" data-type="int" value="1">
	每页 <input name="pageSize" data-type="int" value="50">
	<button>查询</button>
</form>
<div id="freeflowyjlx_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/addfreeflowyjlx" onsubmit="return send(this)">
	新增：<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色编号（逗号分隔） <input name="JSBH">
	意见类型代码 <input name="YJLXDM">
	意见类型名称 <input name="YJLXMC">
	有效(1/0) <input name="SFYX" value="1">
	<button>新增</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/updatefreeflowyjlx" data-omit-empty onsubmit="return send(this)">
	修改（空项不改）：编号 <input name="BH">
	角色编号（逗号分隔） <input name="JSBH">
	意见类型代码 <input name="YJLXDM">
	意见类型名称 <input name="YJLXMC">
	有效 <input name="SFYX">
	<button>修改</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowyjlx" onsubmit="return send(this)">
	删除：编号（逗号分隔） <input name="BH">
	<button>删除</button>
</form>
<h3>签章定义</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowqzdy" onsubmit="return list(this, 'freeflowqzdy_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色名称 <input name="JSMC">
	页码 <input name="pageNum" data-type="int" value="1">
	每页 <input name="pageSize" data-type="int" value="50">
	<button>查询</button>
</form>
<div id="freeflowqzdy_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/addfreeflowqzdy" onsubmit="return send(this)">
	新增：<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色编号（逗号分隔） <input name="JSBH">
	签章说明 <input name="QZZD">
	同意文字 <input name="TYZD">
	不同意文字 <input name="BTYZD">
	有效(1/0) <input name="SFYX" value="1">
	<button>新增</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/updatefreeflowqzdy" data-omit-empty onsubmit="return send(this)">
	修改（空项不改）：编号 <input name="BH">
	角色编号（逗号分隔） <input name="JSBH">
	签章说明 <input name="QZZD">
	同意文字 <input name="TYZD">
	不同意文字 <input name="BTYZD">
	有效 <input name="SFYX">
	<button>修改</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowqzdy" onsubmit="return send(this)">
	删除：编号（逗号分隔） <input name="BH">
	<button>删除</button>
</form>
<h3>动作定义</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowdzxx" onsubmit="return list(this, 'freeflowdzxx_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色名称 <input name="JSMC">
	页码 <input name="pageNum" data-type="int" value="1">
	每页 <input name="pageSize" data-type="int" value="50">
	<button>查询</button>
</form>
<div id="freeflowdzxx_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/addfreeflowdzxx" onsubmit="return send(this)">
	新增：<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色编号（逗号分隔） <input name="JSBH">
	通用(1/0) <input name="SFTY" value="0">
	动作名称 <input name="DZMC">
	动作描述 <input name="DZMS">
	动作地址 <input name="DZLJ">
	只读(1/0) <input name="SFZD" value="0">
	必须办理(1/0) <input name="SFBXCL" value="0">
	必须办理方式 <input name="BXCLFS">
	状态码 <input name="ZTM">
	排序号 <input name="PXH">
	有效(1/0) <input name="SFYX" value="1">
	<button>新增</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/updatefreeflowdzxx" data-omit-empty onsubmit="return send(this)">
	修改（空项不改）：编号 <input name="BH">
	角色编号（逗号分隔） <input name="JSBH">
	通用 <input name="SFTY">
	动作名称 <input name="DZMC">
	动作描述 <input name="DZMS">
	动作地址 <input name="DZLJ">
	只读 <input name="SFZD">
	必须办理 <input name="SFBXCL">
	必须办理方式 <input name="BXCLFS">
	状态码 <input name="ZTM">
	排序号 <input name="PXH">
	有效 <input name="SFYX">
	<button>修改</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowdzxx" onsubmit="return send(this)">
	删除：编号（逗号分隔） <input name="BH">
	<button>删除</button>
</form>
<h3>附件定义</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowfjxx" onsubmit="return list(this, 'freeflowfjxx_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色名称 <input name="JSMC">
	页码 <input name="pageNum" data-type="int" value="1">
	每页 <input name="pageSize" data-type="int" value="50">
	<button>查询</button>
</form>
<div id="freeflowfjxx_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/addfreeflowfjxx" onsubmit="return send(this)">
	新增：<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	角色编号（逗号分隔） <input name="JSBH">
	附件名称 <input name="FJMC">
	通用(1/0) <input name="SFTY" value="0">
	必须上传(1/0) <input name="SFBXSC" value="0">
	必须上传方式 <input name="BXSCFS">
	有效(1/0) <input name="SFYX" value="1">
	<button>新增</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/updatefreeflowfjxx" data-omit-empty onsubmit="return send(this)">
	修改（空项不改）：编号 <input name="BH">
	角色编号（逗号分隔） <input name="JSBH">
	附件名称 <input name="FJMC">
	通用 <input name="SFTY">
	必须上传 <input name="SFBXSC">
	必须上传方式 <input name="BXSCFS">
	有效 <input name="SFYX">
	<button>修改</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowfjxx" onsubmit="return send(this)">
	删除：编号（逗号分隔） <input name="BH">
	<button>删除</button>
</form>
<h3>流程变量</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowblxx" onsubmit="return list(this, 'freeflowblxx_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	页码 <input name="pageNum" data-type="int" value="1">
	每页 <input name="pageSize" data-type="int" value="50">
	<button>查询</button>
</form>
<div id="freeflowblxx_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/addfreeflowblxx" onsubmit="return send(this)">
	新增：<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	变量名 <input name="BLM">
	变量类型 <input name="BLLX">
	备注 <input name="BZ">
	<button>新增</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/updatefreeflowblxx" data-omit-empty onsubmit="return send(this)">
	修改（空项不改）：编号 <input name="BH">
	变量名 <input name="BLM">
	变量类型 <input name="BLLX">
	备注 <input name="BZ">
	<button>修改</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowblxx" onsubmit="return send(this)">
	删除：编号（逗号分隔） <input name="BH">
	<button>删除</button>
</form>
<h3>业务字段与流程字段对应</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowywzdxx" onsubmit="return list(this, 'freeflowywzdxx_list')">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	页码 <input name="pageNum" data-type="int" value="1">
	每页 <input name="pageSize" data-type="int" value="50">
	<button>查询</button>
</form>
<div id="freeflowywzdxx_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowywzdxx" onsubmit="return send(this)">
	删除：编号（逗号分隔） <input name="BH">
	<button>删除</button>
</form>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowlczd" onsubmit="return list(this, 'lczd_list')">
	<button>可对应的流程字段</button>
</form>
<div id="lczd_list"></div>
<form data-url="/platform/freeflow/freeflowconfigcontroller/savefreeflowywzdxx" onsubmit="return send(this)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	整体保存对应关系（替换原有的）：<input name="ZDXXARR" data-type="json" size="80" value='[{"LCZD":"businessId","YWZD":"RWBH"}]'>
	<button>保存</button>
</form>
<script>load();</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
