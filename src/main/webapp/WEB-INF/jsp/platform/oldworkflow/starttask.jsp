<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>发起事项</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>发起事项</h2>
<p>可发起的流程（LCBH 为流程编号，QDYM 为其启动页面）：</p>
<form method="get" action="<c:url value="/ajax"/>" target="result">
	<input type="hidden" name="className" value="com.fenrito.platform.workflow.service.WorkflowService">
	<input type="hidden" name="methodName" value="queryWorkflowStartType">
	<button>查询可发起的流程</button>
</form>
<iframe name="result" width="100%" height="250"></iframe>
<h3>打开启动页面</h3>
<form onsubmit="return go(this.page.value.charAt(0) === '/' ? this.page.value : '/' + this.page.value)">
	启动页面地址（如 /example/workflow/hjjccontroller/startpage/流程编号） <input name="page" size="60"> <button>打开</button>
</form>
<h3>通用启动（按流程编号启动，业务字段随请求提交）</h3>
<form data-url="/platform/workflow/definition/defaultworkflowcontroller/startworkflow" data-omit-empty onsubmit="return send(this)">
	流程编号 <input name="LCBH"> 业务编号 <input name="YWBH"> 事项名称 <input name="DWMC"><br>
	业务表 <input name="tableName"> 业务主键字段 <input name="businessColumn"> 回写流程编号的字段 <input name="workflowColumn"> <button>启动</button>
</form>
<p><a href="<c:url value='/platform/workflowpagecontroller/underwaymain'/>">待办事项</a></p>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
