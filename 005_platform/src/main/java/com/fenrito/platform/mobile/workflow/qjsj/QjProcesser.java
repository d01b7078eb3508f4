/*
 * Ties leave-request form saves to the workflow engines. After an insert it starts either a free
 * flow or a defined workflow named by the WORKFLOW_TYPE parameter. After an update it refreshes
 * the business info of the flow whose id is in BWBH. WORKFLOW_TYPE decides which engine starts a
 * flow, while on update the stored instance id decides which engine refreshes it.
 */
package com.fenrito.platform.mobile.workflow.qjsj;

import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.struts.DefaultProcesser;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * 业务控制加工类 : 由该加工类控制业务流程的运行 请假申请流程
 */
public class QjProcesser extends DefaultProcesser {
	private static final String WORKFLOW_TYPE = "WORKFLOW_TYPE";

	@Override
	public void afterInsert(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response, Connection connection) {
		String flowType = request.getParameter(WORKFLOW_TYPE);
		
		String starter = ActionHelper.getShareId();
		DynaBean bean = (DynaBean) form;

		try {
			// Without a WORKFLOW_TYPE parameter the insert stands alone, and no flow or message is
			// produced.
			if (!StringUtils.isEmpty(flowType)) {
				if(FreeflowFactory.getManager().isFreeflow(connection, flowType)){
					IFreeflow freeflow = FreeflowFactory.getManager().start(
							connection, flowType, starter, bean);
					// Both engines write the new instance id into BWBH on the form bean and put
					// the current step id in the BZBH request attribute for the response.
					bean.set("BWBH", freeflow.getFreeflowId());
					// 设置返回第一步骤ID
					String currentStepId = WorkflowUtils.getCurrentStep(
							connection, freeflow.getFreeflowId());
					request.setAttribute("BZBH",currentStepId);
				}else{
					IWorkflow workflow = WorkflowFactory
							.createNewWorkflow(flowType);
					IBusiness business = workflow.buildBusiness(bean);
					workflow.init(business);
					// The starter's share id is passed as both user arguments of startAndSend.
					workflow.startAndSend(connection, starter, starter);
					String workflowId = workflow.getWorkflowInfo().getWorkflowId();
					bean.set("BWBH", workflowId);
					// 设置返回第一步骤ID
					String currentStepId = WorkflowUtils.getCurrentStep(connection,workflowId);
					request.setAttribute("BZBH",currentStepId);
				}
				request.setAttribute("ACTION_MESSAGE","发起流程成功!");
			}
		} catch (Exception e) {
			// Any failure while starting is rethrown as a PlatformException that carries only the
			// message text.
			throw new PlatformException("启动流程异常："+e.getMessage());
		}
		
	}

	@Override
	public void afterUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response,
			Connection connection) {
		String workflowId = request.getParameter("BWBH");
		if(StringUtils.isNotEmpty(workflowId)){
			// Ids known to the free-flow manager are handled there; all others are loaded as
			// defined workflows before super runs.
			if(FreeflowFactory.getManager().isFreeflowInstance(connection, workflowId)){
				IFreeflow freeflow = FreeflowFactory.getManager().loadFreeflow(connection, workflowId, true);
				FreeflowFactory.getManager().updateBusinessInfo(connection, freeflow);
			}else{
				IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
				WorkflowFactory.getWorkflowManager().updateBusinessInfo(connection, workflow);
			}
		}
		super.afterUpdate(mapping, form, request, response, connection);
	}

	
	
}
