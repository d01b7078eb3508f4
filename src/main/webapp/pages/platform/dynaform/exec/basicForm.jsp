<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.ArrayList,java.util.List,org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dynaform.form.FormData,com.fenrito.platform.dynaform.form.FormFactory,com.fenrito.platform.dynaform.form.IForm,com.fenrito.platform.dynaform.form.FormDefinition,com.fenrito.platform.workflow.definition.IWorkflowAction,com.fenrito.platform.workflow.definition.WorkflowFormInfo,com.fenrito.platform.workflow.definition.WorkflowStepInfo,com.fenrito.platform.workflow.engine.WorkflowFactory" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 流程步骤的表单页：流程按钮“任务详情”（type=STEP_CONTENT，步骤的内容表单）和表单类流程动作
     （type=STEP_ACTION，actionId 动作）打开本页。formId 为表单定义编号（取最新版本），LCBH、LCSLBH、BZDYBH、BZBH 为流程、
     流程实例、步骤定义和步骤编号，SHOW=leader 或 view=true 时只读。有 BZBH 时把步骤信息 stepInfo 放入请求，显示处理意见、
     流程动作、会签/协办按钮和流程按钮；表单提交给 /platform/dynaform/basicForm.do。 --%>
<%
	String stepId = request.getParameter("BZBH");
	WorkflowStepInfo stepInfo = null;
	WorkflowFormInfo formInfo = null;
	if (stepId != null && stepId.length() > 0) {
		stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
		WorkflowFactory.setIntoRequest(request, stepInfo);
		if ("STEP_ACTION".equals(request.getParameter("type"))) {
			List<IWorkflowAction> actions = new ArrayList<IWorkflowAction>(stepInfo.getActions());
			actions.addAll(stepInfo.getReadonlyActions());
			for (IWorkflowAction action : actions) {
				if (action.getActionId().equals(request.getParameter("actionId"))) {
					formInfo = action.getActionForm();
				}
			}
		} else {
			formInfo = stepInfo.getStepDef().getContentForm();
		}
	}
	String formId = request.getParameter("formId");
	FormDefinition definition = formId == null || formId.length() == 0 ? null : FormFactory.getInstance().getFormDefinition(formId);
	IForm form = definition == null ? null : definition.getNewestForm();
	FormData data = form == null ? null : form.processDisplayData(request, null);
	boolean view = "true".equals(request.getParameter("view")) || "leader".equals(request.getParameter("SHOW"));
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程表单</title>
</head>
<body>
<% if (stepInfo != null) { %>
<div id="comments"><fenrito:workflowComment/></div>
<% } %>
<% if (form != null) { %>
<h2><%= StringEscapeUtils.escapeHtml(String.valueOf(form.getFormInfo().getTitle())) %></h2>
<form method="post" action="${pageContext.request.contextPath}/platform/dynaform/basicForm.do">
<input type="hidden" name="formVersionId" value="<%= StringEscapeUtils.escapeHtml(form.getFormInfo().getFormVersionId()) %>">
<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="<%= StringEscapeUtils.escapeHtml(String.valueOf(session.getAttribute(org.apache.struts.Globals.TRANSACTION_TOKEN_KEY))) %>">
<%= form.render(data, view, formInfo) %>
<% if (!view) { %><p><button name="method" value="save">保存</button></p><% } %>
</form>
<% } else if (formId != null && formId.length() > 0) { %>
<p>没有表单[<%= StringEscapeUtils.escapeHtml(formId) %>]。</p>
<% } %>
<% if (stepInfo != null) { %>
<fenrito:workflow>
<p id="actions">流程动作：<fenrito:workflowAction separator=" " cssClass="" style="" mustProcessStyle="" readonlyStyle=""/></p>
<p id="steps"><fenrito:workflowStep separator=" " cssClass="" style=""/></p>
<p id="buttons">
<fenrito:workflowButton type="home" cssClass="" style=""/>
<fenrito:workflowButton type="transition" cssClass="" style=""/>
<fenrito:workflowButton type="autoTransition" cssClass="" style=""/>
<fenrito:workflowButton type="sendBack" cssClass="" style=""/>
<fenrito:workflowButton type="helper" cssClass="" style=""/>
<fenrito:workflowButton type="reader" cssClass="" style=""/>
<fenrito:workflowButton type="copyReader" cssClass="" style=""/>
<fenrito:workflowButton type="turnDeal" cssClass="" style=""/>
<fenrito:workflowButton type="singleFinish" cssClass="" style=""/>
<fenrito:workflowButton type="finish" cssClass="" style=""/>
<fenrito:workflowButton type="historyList" cssClass="" style=""/>
<fenrito:workflowButton type="imageView" cssClass="" style=""/>
<fenrito:workflowButton type="attachmentInfo" cssClass="" style=""/>
</p>
</fenrito:workflow>
<% } else if (form == null) { %>
<p>请给出参数 BZBH（步骤编号）和/或 formId（表单编号）。</p>
<form method="get">步骤编号 <input name="BZBH"> 表单编号 <input name="formId"> <button>打开</button></form>
<% } %>
</body>
</html>
