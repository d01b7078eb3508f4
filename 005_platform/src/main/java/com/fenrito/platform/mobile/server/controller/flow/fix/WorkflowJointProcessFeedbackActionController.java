/*
 * Handles the mobile "return" step of a joint process: it takes the current step, an opinion and
 * the user to return to, and hands the step to the workflow console for automatic transition. A
 * PREPARE_TRANSITION command is filled from the stored step and carries the opinion and the return
 * user as attributes. The same command is passed first to prepareTransition and then to
 * autoTransition. The result is reported as a status map rather than an HTTP error.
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

@Api(value = "流程/固定流：会办>返回", tags = "流程/固定流：会办>返回")
@Controller("WORKFLOW_JOINT_PROCESS_FEEDBACK_ACTION")
public class WorkflowJointProcessFeedbackActionController extends BaseController implements IServerController{

	/**
	 * Expects stepId to name an existing step; feedbackUserId is stored as OPINION_PROCESSOR
	 * without any check.
	 */
	@Override
	@ApiOperation(value = "会办>返回",httpMethod="POST",produces=MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping("/mobile/flow/fix/workflowjointprocessfeedbackaction")
	@ResponseBody
	public Object process( @ApiParam(required=true,value="请求参数：{'stepId':'当前步骤ID','opinion':'处理意见','opinionType':'意见类型','feedbackUserId':'返回人员'}")
			@RequestBody Map<String, Object> params,HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Created before the try, so the success path and the failure path fill and return the
		// same map.
		Map<String, Object> resultMap = new HashMap<String,Object>();
		try {
			String stepId = MapUtils.getString(params, "stepId"); // 当前步骤ID
			StringBuffer opinion = new StringBuffer( MapUtils.getString(params, "opinion") ); // 办理意见
			String opinionType = MapUtils.getString(params, "opinionType");  // 意见类型
			String feedbackUserId = MapUtils.getString(params, "feedbackUserId");  //返回人员Id
		
			
			// Uses the same prefixing as the joint-process submission: type "agree" and opinion
			// "ok" give "agree#####ok".
			if(!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion.toString()) ){
				opinion.insert(0, "#####").insert(0, opinionType);
			}
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String workflowId = stepInfo.getWorkflowId();
			String workflowDefineId = stepInfo.getWorkflowDefId();
			String stepDefineId = stepInfo.getStepDefId();
			// The processor and process type are read from the step object itself; the type is
			// carried in its string form and turned back into a ProcessType with valueOf.
			String processer = stepInfo.getStep().getProcesser();
			String processType = stepInfo.getStep().getProcessType().toString();
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(workflowDefineId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefineId);
			command.setProcesser(processer);
			command.setProcessType(ProcessType.valueOf(processType));
			// An empty opinion leaves both the command opinion and the JOINT_PROCESS_OPINION
			// attribute unset; otherwise both get the same text.
			if(!StringUtils.isEmpty(opinion.toString())){
				command.setOpinion(opinion.toString());
				command.setAttribute("JOINT_PROCESS_OPINION", opinion.toString());
			}
			command.setAttribute("OPINION_PROCESSOR", feedbackUserId); //意见处理人
			// All attributes are set before preparation, and the prepared command is the one
			// handed to the automatic transition.
			console.prepareTransition(command);
			// 调用自动流转的方法
			console.autoTransition(command);
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "返回成功！");
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
		}
		return resultMap;
	}

	/**
	 * Reports the same content type and version as the joint-process submission controller.
	 */
	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
