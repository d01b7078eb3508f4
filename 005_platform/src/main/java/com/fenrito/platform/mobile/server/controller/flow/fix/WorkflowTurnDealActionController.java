/*
 * Handles a mobile POST that hands the current user's task to other users while keeping it on the
 * same step. It loads the step and rejects the call unless the logged-in user is the step's
 * handler. It then prepares a turn-deal transition through the console and checks that the command
 * still matches the submitted ids. Next it builds one WorkflowTransitionInfo that targets the
 * current step definition with the chosen users, marks the command TURN_DEAL and runs the
 * transition. Errors come back as status_code -1 with the exception message.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;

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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 转办
 */
@Api(value = "流程/固定流：转办", tags = {"流程/固定流：转办"})
@Controller("WORKFLOW_TURN_DEAL_ACTION")
public class WorkflowTurnDealActionController extends BaseController implements IServerController {
	
	@Override
	@ApiOperation(value = "转办", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/fix/workflowturndealaction")
	@ResponseBody
	public Object process(
			@ApiParam(required = true, value = "请求参数：{'stepId':'步骤ID','opinion':'处理意见','selectUsers':'转办人员'}")
			@RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<>();
		try {
			String stepId = MapUtils.getString(params,"stepId");
			String opinion = MapUtils.getString(params,"opinion");
			String selectUsers = MapUtils.getString(params,"selectUsers");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			// The step info is stored on the request before the handler check, so this happens
			// even when the call is then rejected.
			WorkflowFactory.setIntoRequest(request,stepInfo);
			String definitionId = stepInfo.getWorkflowDefId();
			String stepDefId = stepInfo.getStepDefId();
			String workflowId = stepInfo.getWorkflowId();
			// The handler and type come from the step itself. The handler is compared with the
			// session user id below, and a null handler ends in the catch as a -1 result.
			String processer = stepInfo.getStep().getProcesser();
			String processType = stepInfo.getStep().getProcessType().toString();
			String loginUser = ActionHelper.getShareId();
			if(!processer.equals(loginUser)) {
				throw new PlatformException("当前登录人为["+loginUser+"],待转办步骤的处理人为["+processer+"],非流程处理人不允许进行转办操作!");
			}
			if(StringUtils.isEmpty(workflowId)) {
				throw new PlatformException("请指定流转所需要的信息...");
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(definitionId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefId);
			command.setProcesser(processer);
			command.setProcessType(ProcessType.valueOf(processType));
			// The turn-deal preparation is called with null as its first argument and the same
			// PREPARE_TRANSITION command shape used for a normal transition.
			WorkflowTransition transition = console.prepareTurnDealTransition(null, command);
			if(transition == null) {
				throw new WorkflowException("无法查找与本次转办相对应的转办信息,请联系系统管理员...");
			}
			// Rejects the request when preparation left a workflow or step id that differs from
			// what was submitted.
			if(!workflowId.equals(command.getWorkflowId()) || !stepId.equals(command.getStepId())) {
				throw new WorkflowException("当前提交的流程信息与存储的流程预处理信息不符，请确认只打开了一个任务列表！");
			}
			// Users are '#'-separated. The target is the current step definition, so the task
			// stays on this step with new handlers.
			String sprocessers = selectUsers;
			List<WorkflowTransitionInfo> trans = new ArrayList<>();
			// With blank or all-blank selectUsers this is null and the list stays empty, yet the
			// transition below still runs.
			WorkflowTransitionInfo transInfo = buildTransitionInfo(stepDefId, processType, sprocessers);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			command.setTransitionInfo(trans);
			command.setOpinion(opinion);
			command.setCommandType(WorkflowCommandType.TRANSITION);
			// The type and TURN_DEAL marker are set on the command only after preparation; the
			// console then receives the transition prepared from this command.
			command.setAttribute("TURN_DEAL", "TURN_DEAL");
			WorkflowConsole.getInstance().transition(transition);
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "转办成功！");
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(getClass(),message);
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

	 // Builds handlers only, with no helpers or readers. For example, "MULTI_MASTER" with "u1#u2"
	 // gives two MULTI_MASTER handlers, and any other valid type gives SINGLE_MASTER.
	 protected static final WorkflowTransitionInfo buildTransitionInfo(String tstepId,String sprocessType,String sprocessers) {
		if (StringUtils.isBlank(tstepId) || StringUtils.isBlank(sprocessType) || StringUtils.isBlank(sprocessers)) {
			return null;
		}
		WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
		transInfo.setStepDefId(tstepId);
		ProcessType processType = ProcessType.valueOf(sprocessType);
		List<String> sprocs = buildProcessersList(sprocessers);
		if (BeanUtils.emptyCollection(sprocs)) {
			return null;
		}
		List<WorkflowProcesser> procList = new ArrayList<>();
		if(!BeanUtils.emptyCollection(sprocs)) {
			for (String s : sprocs) {
				WorkflowProcesser proces = new WorkflowProcesser(s, processType == ProcessType.MULTI_MASTER ? ProcessType.MULTI_MASTER : ProcessType.SINGLE_MASTER);
				procList.add(proces);
			}
		}
		transInfo.setProcessers(procList);
		return transInfo;
	}
	
	// Splits on '#' and skips blank entries. Blank input returns null rather than an empty list.
	protected static final List<String> buildProcessersList(String strList) {
		List<String> processers = new ArrayList<>();
		if (StringUtils.isBlank(strList)) {
			return null;
		}
		String[] ps = strList.split("#");
		if (ps != null && ps.length > 0) {
			String key;
			for (String str : ps) {
				if (StringUtils.isBlank(str)) {
					continue;
				}
				key = str;
				processers.add(key);
			}
		}
		return processers;
	}
}
