/*
 * Handles a mobile POST that finishes a single fixed-flow workflow step. It answers with
 * status_code "0" and a message, or "-1" with the exception message. The process method reads the
 * step id, opinion, opinion type and signature from the request and prefixes the opinion with its
 * type. It then loads the step's workflow ids, processer and process type by step id and sends
 * them as a SINGLE_FINISH command to the workflow console. No processer is compared with the
 * logged-in user here; the processer set on the command is the one stored for the step.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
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

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 固定流-办结
 * 
 */
@Api(value = "流程/固定流：完毕 (单步结束)", tags = "流程/固定流：完毕 (单步结束)")
@Controller("WORKFLOW_SINGLEFINISH_ACTION")
public class WorkflowSinglefinishActionController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "完毕 (单步结束)", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value = "/mobile/flow/fix/workflowsinglefinishaction")
	@ResponseBody
	public Object process(
			@ApiParam(required = true, value = "请求参数：{'stepId':'当前步骤ID','opinion':'办结意见','opinionType':'意见类型','signature':'签名'}") @RequestBody Map<String, Object> params,
			HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String stepId = MapUtils.getString(params, "stepId");// 当前步骤id
			// The opinion is held in a buffer so the type prefix can be inserted in front of it.
			StringBuffer options = new StringBuffer(MapUtils.getString(params, "opinion"));
			String opinionType = MapUtils.getString(params, "opinionType");
			String signature = MapUtils.getString(params, "signature");
			
			// The prefix is added only when both type and opinion are non-empty. The two inserts
			// at index 0 put the type before the separator: type "agree" and opinion "ok" give
			// "agree#####ok".
			if(!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(options.toString())){
				options.insert(0, "#####").insert(0, opinionType);
			}
			
			// Workflow ids, processer and process type come from the stored step info, not from
			// the request.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String workflowId = stepInfo.getWorkflowId();
			String workflowDefineId = stepInfo.getWorkflowDefId();
			String stepDefineId = stepInfo.getStepDefId();
			String processer = stepInfo.getProcesser();
			// The process type is kept as its name and turned back into a ProcessType when set on
			// the command.
			String processType = stepInfo.getProcessType().toString();
			
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.SINGLE_FINISH);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(workflowDefineId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefineId);
			command.setProcesser(processer);
			command.setProcessType(ProcessType.valueOf(processType));
			command.setOpinion(options.toString());
			command.setSignature(signature);
			// singleFinish receives the combined opinion and the signature exactly as sent.
			console.singleFinish(command);
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "处理完毕！");
		} catch (Exception e) {
			// Any failure, including a lookup or console error, is logged and returned as a "-1"
			// map, so the caller never sees the exception itself.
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
