/*
 * Revokes a step the logged-in user has already handled. After checking that the user is the
 * step's processer, it scans the step's child steps. If any child's definition limits revoking and
 * that child still has a related workflow, the revoke is skipped and an explanatory message is
 * returned. Otherwise a REVOKE command built from the step info is sent to the console.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "流程/固定流：撤回", tags = {"流程/固定流：撤回"})
@Controller("WORKFLOW_REVOKE_ACTION")
public class WorkflowRevokeActionController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "撤回", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/fix/workflowrevokeaction")
	@ResponseBody
	public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'当前步骤ID'}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String stepId = MapUtils.getString(params, "stepId");
			// Default reply text, replaced when a child step blocks the revoke.
			String message = "撤回成功！";

			// Stays true unless a blocking child step is found; it alone decides whether
			// `console.revoke` runs.
			boolean b = true;
			String userid = ActionHelper.getShareId();
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(null, stepId);
			if (!stepInfo.getProcesser().equals(userid)) {
				throw new PlatformException("当前登录人为[" + userid + "],待撤回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行撤回操作!");
			}
			// Only children whose definition has `isLimitRevoke` set are checked for related
			// workflows, and the loop stops at the first child that blocks.
			for (WorkflowStep step : stepInfo.getStep().getChildrens()) {
				if (step.getDefinition().isLimitRevoke()) {
					if (WorkflowFactory.isExistRelateWorkflow(null, step.getStepId())) {
						message = "尚有关联的任务未办理完,不允许撤回!";
						b = false;
						break;
					}
				}
			}
			
			if (b) {
				WorkflowConsole console = WorkflowConsole.getInstance();
				WorkflowCommand command = new WorkflowCommand();
				command.setCommandType(WorkflowCommandType.REVOKE);
				command.setWorkflowId(stepInfo.getWorkflowId());
				command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
				command.setStepId(stepId);
				command.setStepDefineId(stepInfo.getStepDefId());
				command.setProcesser(stepInfo.getProcesser());
				command.setProcessType(stepInfo.getProcessType());

				console.revoke(command);
			}
			
			// Reached whether or not the revoke ran, so a blocked revoke still reports status_code
			// "0"; callers must read data_json to tell the cases apart.
			resultMap.put("status_code", "0");
			resultMap.put("data_json", message);
			return resultMap;
		} catch (Exception e) {
			// Any exception, such as the processer check failing or the console rejecting the
			// revoke, is logged and returned with status_code "-1".
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
		}
		
		return resultMap;
	}

	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}
}
