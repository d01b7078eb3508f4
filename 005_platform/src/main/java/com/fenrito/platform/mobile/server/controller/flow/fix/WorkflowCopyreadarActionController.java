/*
 * Copies a workflow step to extra readers. process looks up the step and splits the
 * comma-separated copyReaderUsers into user ids. It builds a COPYREADER WorkflowCommand carrying
 * the step's workflow, flow type, processer, process type and opinion. The readers are wrapped as
 * READER processers under one transition on the current step definition, and the command is handed
 * to WorkflowConsole.copyReader. Any exception becomes status_code -1 with its message.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description: 抄送
 */
@Api(value = "流程/固定流：抄送", tags = "流程/固定流：抄送")
@Controller("WORKFLOW_COPYREADAR_ACTION")
public class WorkflowCopyreadarActionController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "抄送", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/fix/workflowcopyreadaraction")
	@ResponseBody
	public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤ID','opinion':'抄送意见','copyReaderUsers':'抄送人员'}")@RequestBody Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String stepId = MapUtils.getString(params, "stepId");
			String opinion = MapUtils.getString(params, "opinion");
			String userId = MapUtils.getString(params, "copyReaderUsers");

			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			// definitionId is the flow type of the workflow definition, not the step definition
			// id.
			String definitionId = stepInfo.getWorkflow().getWorkflowDefinition().getFlowType();
			String stepDefId = stepInfo.getStepDefId();
			String workflowId = stepInfo.getWorkflowId();
			String processer = stepInfo.getProcesser();
			// Kept as a string and turned back into the enum by ProcessType.valueOf below. A name
			// with no matching constant throws IllegalArgumentException, which the catch reports.
			String processType = stepInfo.getStep().getProcessType().toString();

			String[] strReader = null;
			// A null or empty value leaves strReader null and is rejected. ",," also fails,
			// because split drops trailing empty strings and returns length 0. " , " gives one
			// blank entry, which passes this check.
			if (!StringUtils.isEmpty(userId)) {
				strReader = userId.split(",");
			}
			if (strReader == null || strReader.length == 0) {
				throw new PlatformException("没有获取到抄送人员!");
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			// This type is replaced by COPYREADER a few lines below, so the command sent carries
			// COPYREADER.
			command.setCommandType(WorkflowCommandType.PREPARE_COPYREADER);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(definitionId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefId);
			command.setProcesser(processer);
			command.setProcessType(ProcessType.valueOf(processType));
			command.setOpinion(opinion);
			command.setCommandType(WorkflowCommandType.COPYREADER);
			// 将抄送人员作为阅读者挂到当前步骤定义下
			List<WorkflowProcesser> processers = new ArrayList<WorkflowProcesser>();
			for (String usr : strReader) {
				// Blank entries are skipped, so "u1,,u2" yields two readers. An input of only
				// blanks leaves the list empty, and the command is still sent.
				if (!com.fenrito.platform.util.StringUtils.isBlank(usr)) {
					processers.add(new WorkflowProcesser(usr, ProcessType.READER));
				}
			}
			// A single transition pointing at the current step definition holds every reader.
			WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
			transInfo.setStepDefId(stepDefId);
			transInfo.setProcessers(processers);
			List<WorkflowTransitionInfo> list = new ArrayList<WorkflowTransitionInfo>();
			list.add(transInfo);
			command.setTransitionInfo(list);
			console.copyReader(command);

			resultMap.put("status_code", "0");
			// On success data_json is a plain message string rather than an object.
			resultMap.put("data_json", "抄送成功！");
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(getClass(), message);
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
