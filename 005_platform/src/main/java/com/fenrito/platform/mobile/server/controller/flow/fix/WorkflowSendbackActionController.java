/*
 * Handles a mobile POST that sends a fixed-flow workflow step back. It answers with a map holding
 * status_code "0" and a message on success, or "-1" and the exception message on failure. The
 * process method loads the step's details by stepId and refuses the call unless the logged-in
 * share id equals the step's processer. It then fills a WorkflowCommand from those details. With
 * no backStepIds in the request, the command is first issued as PREPARE_SENDBACK so the console
 * lists the steps to undo; otherwise the one given step and processer are used. The same command
 * is then switched to SENDBACK and passed to the console's sendback.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.ProcessType;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 固定流-回退
 * 
 */
@Api(value = "流程/固定流：回退", tags = "流程/固定流：回退")
@Controller("WORKFLOW_SENDBACK_ACTION")
public class WorkflowSendbackActionController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "回退", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value = "/mobile/flow/fix/workflowsendbackaction")
	@ResponseBody
	public Object process(
			@ApiParam(required = true, value = "请求参数：{'stepId':'当前步骤ID','opinion':'退回意见','backStepIds':'退回步骤','backProcesser':'退回人员'}") @RequestBody Map<String, Object> params,
			HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// The workflow, definition and step-definition ids and the processer all come from the
			// stored step info looked up by this id, not from the request.
			String stepId = MapUtils.getString(params, "stepId");// 当前步骤id
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);

			String definitionId = stepInfo.getWorkflowDefId();
			String stepDefId = stepInfo.getStepDefId();
			String workflowId = stepInfo.getWorkflowId();
			String processer = stepInfo.getProcesser();
			String userid = ActionHelper.getShareId();
			// Only the step's current processer may send it back; a mismatch throws, and the catch
			// below turns that into a "-1" reply carrying this message.
			if (!processer.equals(userid)) {
				throw new PlatformException("当前登录人为[" + userid + "],待退回步骤的处理人为[" + processer + "],非流程处理人不允许进行退回操作!");
			}
			// The process type is turned into its name here and back into a ProcessType when it is
			// set on the command.
			String processType = stepInfo.getProcessType().toString();
			String backMessage = MapUtils.getString(params, "opinion");

			StringBuilder buffer = new StringBuilder(500);
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			// The command starts as PREPARE_SENDBACK so prepareSendback can work out the targets,
			// and is switched to SENDBACK only after the send-back list is filled.
			command.setCommandType(WorkflowCommandType.PREPARE_SENDBACK);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(definitionId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefId);
			command.setProcesser(processer);
			command.setProcessType(ProcessType.valueOf(processType));
			List<String> list = new ArrayList<String>();

			String backSteps = MapUtils.getString(params, "backStepIds");//退回步骤
			String backProcesser = MapUtils.getString(params, "backProcesser");//退回人员
			// With no backStepIds, each step the console returns is added to the list and mapped
			// in the command attributes from its step id to its processer. For example, steps A
			// (by u1) and B (by u2) give list [A, B] and attributes A→u1, B→u2.
			if (StringUtils.isEmpty(backSteps)) {
				List<WorkflowStep> stepList = console.prepareSendback(command);
				buffer.append("需要撤消的步骤包括:\n");
				for (WorkflowStep step : stepList) {
					buffer.append(step.toString());
					list.add(step.getStepId());
					command.getAttributes().put(step.getStepId(), step.getProcesser());
				}

			} else {
				// A given backStepIds value is used as a single step id, not split, and paired
				// with backProcesser in the attributes.
				list.add(backSteps);
				command.getAttributes().put(backSteps, backProcesser);
			}

			command.setOpinion(backMessage);
			command.setSendbackList(list);
			command.setCommandType(WorkflowCommandType.SENDBACK);
			// sendback receives the same command object that prepareSendback saw, now carrying the
			// opinion, the list and the SENDBACK type.
			console.sendback(command);
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "退回成功！");
		} catch (Exception e) {
			// Any exception from the lookup, the processer check or the console ends here, so the
			// caller always gets a map rather than an error status.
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
