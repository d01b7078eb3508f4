<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程基本信息</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程基本信息</h2>
<p>系统：<c:out value="${systemId}"/>；流程编号：<c:out value="${lcbh}" default="（新建）"/>
<a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowdefineList'/>">返回流程列表</a></p>
<form id="def" data-url="/platform/workflow/definition/workflowdefinecontroller/save" data-omit-empty onsubmit="return send(this, 'out', saved)">
	<input type="hidden" name="LCBH" value="<c:out value='${lcbh}'/>">
	<p>流程名称 <input name="LCMC" size="30"> 业务类型（唯一） <input name="YWLX"> 流程模块 <input name="LCMK"> 拼音简写 <input name="PYJX"> 排序号 <input name="PXH" size="4"></p>
	<p>流程期限 <input name="LCQX" size="4"> 期限单位 <select name="QXDW"><option value="">（不改）</option><option>WorkingDay</option><option>Day</option><option>Hour</option><option>WorkingHour</option></select>
	所属部门 <input name="SSBM"> 允许自定义流转(1/0) <input name="SFYXZDYLZ" size="2"> 验证动作完成(1/0) <input name="SFYZDZWCQK" size="2"> 允许手机处理(1/0) <input name="SFYXSJCL" size="2"></p>
	<p>流程实现类 <input name="LCSXL" size="60"></p>
	<p>启动页面 <input name="QDYM" size="50"> 类型 <input name="QDYMLX" size="8"></p>
	<p>业务录入页面 <input name="YWLRYM" size="50"> 类型 <input name="YWNRYMLX" size="8"></p>
	<p>显示页面 <input name="XRYMLJ" size="50"> 类型 <input name="XRYMLX" size="8"></p>
	<p>备注 <input name="BZ" size="60"></p>
	<button>保存</button>
</form>
<script>
var DEF = document.getElementById('def');
function saved(d) { if (d.lcbh) { go('/platform/workflow/definition/workflowdefinecontroller/workflowdefintion?lcbh=' + encodeURIComponent(d.lcbh)); } }
if (DEF.LCBH.value) {
	post('/platform/workflow/workflowConfigController/readEntiy', {dynaform: {table: 'T_WORKFLOW_YWLCDY', primaryColumn: 'LCBH', value: DEF.LCBH.value}}, 'out',
		function (d) { fill(DEF, d); });
}
</script>
<c:if test="${not empty lcbh}">
<p><a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/toWorkflowDefine?lcbh=${lcbh}'/>">设计步骤</a>
| <a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowconfig?lcbh=${lcbh}'/>">配置</a></p>
</c:if>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
