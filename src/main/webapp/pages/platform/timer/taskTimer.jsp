<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.text.SimpleDateFormat,java.util.Collections,java.util.Date,com.fenrito.platform.util.DateUtils,com.fenrito.platform.util.helper.ActionHelper,com.fenrito.platform.util.helper.UniqueIDGenerator,com.fenrito.platform.util.resources.Configuration,com.fenrito.platform.util.timer.*" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 任务时限与步骤计时：任务类型 rwlx（缺省 XZXK）在机构 orgId（缺省 system.orgid）下的时限定义
     （T_WORKFLOW_ZDYB 任务、T_WORKFLOW_BZDYB 步骤，QXLX 1 自然日、2 工作日）由 TaskDescriptorCache 读出；
     op=create 以 rwbh 建任务实例（T_WORKFLOW_JSSLB），op=step 为任务加一个步骤（bzdybh 步骤定义，kssj 开始日期 yyyy-MM-dd，
     写入 u_admin.T_WORKFLOW_BZB），op=finish 结束任务及其步骤。列出任务的步骤、按自然日/工作日（跳过节假日和周末）算出的
     到期日，以及在办步骤本次计时（DefaultTaskTimerImpl.calcTimeOut）后的处理天数。 --%>
<%
	String rwlx = request.getParameter("rwlx");
	rwlx = rwlx == null || rwlx.length() == 0 ? "XZXK" : rwlx;
	String orgId = request.getParameter("orgId");
	orgId = orgId == null || orgId.length() == 0 ? Configuration.getProperty("system.orgid", null) : orgId;
	ITaskDescriptor descriptor = TaskDescriptorCache.getInstance().getDescriptor(null, rwlx, orgId);
	ITaskTimer timer = descriptor.getTaskTimer();
	String rwbh = request.getParameter("rwbh");
	String op = request.getParameter("op");
	if (rwbh != null && rwbh.length() > 0 && "POST".equals(request.getMethod())) {
		if ("create".equals(op)) {
			timer.createTaskInstance(null, rwbh, ActionHelper.getShareId(), new Date());
		} else if ("step".equals(op)) {
			TaskStepDescriptor stepDescriptor = descriptor.getTaskStep(request.getParameter("bzdybh"));
			String kssj = request.getParameter("kssj");
			TaskStep step = new TaskStep();
			step.setBzbh(UniqueIDGenerator.getInstance().generate());
			step.setRwbh(rwbh);
			step.setBzdybh(request.getParameter("bzdybh"));
			step.setKssj(kssj == null || kssj.length() == 0 ? new Date() : new SimpleDateFormat("yyyy-MM-dd").parse(kssj));
			step.setQx(stepDescriptor == null ? null : stepDescriptor.getQx());
			step.setClhs(0);
			step.setZt(TaskStatus.Underway.toString());
			step.setCzz(ActionHelper.getShareId());
			timer.addSteps(null, Collections.singletonList(step));
		} else if ("finish".equals(op)) {
			timer.finish(null, rwbh, ActionHelper.getShareId());
		}
	}
	request.setAttribute("descriptor", descriptor);
	if (rwbh != null && rwbh.length() > 0) {
		TaskInstance instance = descriptor.loadInstance(rwbh);
		if (instance != null) {
			java.util.Map<String, String> due = new java.util.HashMap<String, String>();
			for (TaskStep step : instance.getSteps()) {
				TaskStepDescriptor stepDescriptor = descriptor.getTaskStep(step.getBzdybh());
				if (stepDescriptor != null && stepDescriptor.getQx() != null) {
					due.put(step.getBzbh(), DateUtils.simpleDateFormat(DateUtils.calcuteTaskDue(step.getKssj(), stepDescriptor.getQx(),
							"2".equals(stepDescriptor.getQxlx()) ? "WorkingDay" : "Day"), "yyyy-MM-dd"));
				}
				timer.calcTimeOut(step);
			}
			request.setAttribute("due", due);
		}
		request.setAttribute("instance", instance);
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>任务时限</title>
</head>
<body>
<h2>任务时限</h2>
<form method="get"><p>任务类型 <input name="rwlx" value="<c:out value="${param.rwlx}"/>"> 机构 <input name="orgId" value="<c:out value="${param.orgId}"/>">
 任务编号 <input name="rwbh" value="<c:out value="${param.rwbh}"/>"> <button>查看</button></p></form>
<p>任务时限 <span id="qx">${descriptor.qx}</span> 天</p>
<table id="stepDefs" border="1" cellspacing="0" cellpadding="3">
	<tr><th>步骤定义</th><th>名称</th><th>时限</th><th>时限类型</th></tr>
	<c:forEach items="${descriptor.taskSteps}" var="s"><tr><td>${s.bzbh}</td><td>${s.bzmc}</td><td>${s.qx}</td><td>${s.qxlx == '2' ? '工作日' : '自然日'}</td></tr></c:forEach>
</table>
<form method="post">
<input type="hidden" name="rwlx" value="<c:out value="${param.rwlx}"/>"><input type="hidden" name="orgId" value="<c:out value="${param.orgId}"/>">
<p>任务编号 <input name="rwbh" value="<c:out value="${param.rwbh}"/>"> <button name="op" value="create">建任务</button> <button name="op" value="finish">结束任务</button></p>
<p>步骤定义 <input name="bzdybh"> 开始日期 <input name="kssj"> <button name="op" value="step">加步骤</button></p>
</form>
<c:if test="${not empty instance}">
<h3>任务 <c:out value="${instance.rwbh}"/>（<span id="zt">${instance.zt}</span>）</h3>
<table id="steps" border="1" cellspacing="0" cellpadding="3">
	<tr><th>步骤</th><th>步骤定义</th><th>开始</th><th>到期</th><th>状态</th><th>处理天数</th></tr>
	<c:forEach items="${instance.steps}" var="s">
	<tr><td>${s.bzbh}</td><td>${s.bzdybh}</td><td>${fn:substring(s.kssj, 0, 10)}</td>
		<td class="due">${due[s.bzbh]}</td><td>${s.zt}</td><td>${s.clhs}</td></tr>
	</c:forEach>
</table>
</c:if>
</body>
</html>
