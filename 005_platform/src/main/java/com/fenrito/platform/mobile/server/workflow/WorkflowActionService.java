/*
 * Resolves a mobile workflow action and forwards the request to the URL configured for that
 * action. process reads the ids from parameters, loads the workflow definition and finds the step
 * definition, which must be processable on mobile and have at least one mobile action.
 * getCurrentWorkflowAction then picks the action whose id matches DZBH and checks that it has a
 * URL. Missing parameters, definitions, steps or actions raise PlatformException out of process
 * instead of forwarding.
 */
package com.fenrito.platform.mobile.server.workflow;

import com.fenrito.mobile.server.NormalEmopService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WorkflowActionService extends NormalEmopService {

	private String workflowId;
	private String workflowDenfintionId;
	private String stepId;
	private String stepDenfintionId;
	private String actionId;
	private String businessId;
	
	@Override
	public void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		this.workflowId = request.getParameter("LCSLBH");
		// The definition id is read from LCLXBH here, whereas BusinessService reads it from LCBH.
		this.workflowDenfintionId = request.getParameter("LCLXBH");
		this.stepId = request.getParameter("BZBH");
		this.stepDenfintionId = request.getParameter("BZDYBH");
		this.actionId = request.getParameter("DZBH");
		this.businessId = request.getParameter("businessId");
		
		// Both the definition id and businessId must be non-empty, or the request fails at the
		// else branch.
		if (!StringUtils.isEmpty(workflowDenfintionId) && !StringUtils.isEmpty(businessId)) {
			IWorkflowDefinition workflowDefinition = WorkflowFactory.getWorkflowDefinition(workflowDenfintionId);
			if (workflowDefinition == null) {
				throw new PlatformException("无法找到【" + this.workflowDenfintionId + "】对应的流程！");
			}
			
			// The step is looked up by the step definition id taken from BZDYBH.
			IWorkflowStepDefinition stepDefinition = workflowDefinition.findStepDefinition(stepDenfintionId);
			// The request is rejected when the step is missing, is not flagged for mobile
			// processing, or has an empty mobile action list, so the action search below always
			// has a list to scan.
			if (stepDefinition == null || !stepDefinition.canMoblieProcess() || BeanUtils.emptyCollection(stepDefinition.getMoblieActions())) {
				throw new PlatformException("无法找到【" + this.stepDenfintionId + "】的步骤信息 或者该步骤不是手机上可以处理的！");
			}
			
			//找到对应的action
			IWorkflowAction currentAction = this.getCurrentWorkflowAction(this.actionId, stepDefinition.getMoblieActions());
			//转向动作配置的链接
			request.getRequestDispatcher(currentAction.getActionDefinitionUrl()).forward(request, response);
		} else {
			throw new PlatformException("请求参数不齐全!");
		}
	}
	
	/**
	 * 获取当前Action
	 */
	protected IWorkflowAction getCurrentWorkflowAction(String actionId, List<IWorkflowAction> actions){
		// A linear scan keeps the first action whose id equals actionId; later entries with the
		// same id are never reached.
		IWorkflowAction currentAction = null;
		for(IWorkflowAction action : actions){
			// The action's id is the receiver of equals, so a null actionId matches nothing and
			// ends in the not-found exception.
			if(action.getId().equals(actionId)){
				currentAction = action;
				break;
			}
		}
		if (currentAction == null) {
			throw new PlatformException("无法找到【" + actionId + "】对应的流程动作!");
		}
		
		// An action without a URL is rejected here, so process can forward to the returned URL
		// without checking it again.
		if (StringUtils.isEmpty(currentAction.getActionDefinitionUrl())) {
			throw new PlatformException("无法找到【" + actionId + "】动作的链接配置!");
		}
		return currentAction;
	}
}
