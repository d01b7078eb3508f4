/*
 * Ends a workflow from a mobile request. It reads the step for stepId, builds a PREPARE_FINISH
 * command with the step's ids, processer, process type, opinion and signature, and reloads the
 * cached workflow definition. It refuses to finish while other holders of a merge step are still
 * working, or when the caller is a helper or a reader. Master types go through prepareFinish
 * before finish, and every request that passes the checks ends in finish on the same command. The
 * result map is created before the try, so success and failure both fill the one map that is
 * returned.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowDefinitionCache;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.service.WorkflowUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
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
 * 结束流程
 */
@Api(value = "流程/固定流：结束", tags = "流程/固定流：结束")
@Controller("WORKFLOW_FINISH_ACTION")
public class WorkflowFinishActionController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "结束", httpMethod = "POST", produces = "application/json")
	@RequestMapping("/mobile/flow/fix/workflowfinishaction")
    @ResponseBody
    public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'当前步骤ID','opinion':'办结意见','opinionType':'意见类型','signature':'签字'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {

            String stepId = MapUtils.getString(params, "stepId");
            StringBuffer options = new StringBuffer(MapUtils.getString(params, "opinion"));
			// 拼接意见
			String opinionType = MapUtils.getString(params, "opinionType");
			String signature = MapUtils.getString(params, "signature");

			if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(options.toString())) {
				// Type "A" and opinion "text" produce "A#####text", and nothing is prefixed when
				// either value is empty.
				options.insert(0, "#####").insert(0, opinionType);
			}

			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(null, stepId);
			String processer = stepInfo.getProcesser();
			String processType = stepInfo.getProcessType().toString();
			String workflowId = stepInfo.getWorkflowId();
			String workflowDefineId = stepInfo.getWorkflowDefId();
			String stepDefineId = stepInfo.getStepDefId();
			List<WorkflowStep> steps = null;

			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_FINISH);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(workflowDefineId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefineId);
			command.setProcesser(processer);
			command.setProcessType(ProcessType.valueOf(processType));
			command.setOpinion(options.toString());
			command.setSignature(signature);
			// The definition for workflowDefineId is reloaded before the merge checks below run.
			WorkflowDefinitionCache.getInstance().reload(workflowDefineId);// 更新流程定义信息

			/*
			 * 如果流程正在流转到当前合并多实例步骤，查看其它主送人员是否已完成流转；
			 * 如果流程正在流转到按部门合并多实例步骤，查看本部门其它人员是否已完成流转；
			 */
			ProcessType type = null;

			// At a merge step with department merge, isExistOtherDbrw is asked about the current
			// user's department from ActionHelper.getShareDepartment(). A plain merge step passes
			// null for the department instead, and in either case a true answer throws and blocks
			// the finish.
			if (stepInfo.getStepDef().isMargeMulti()) {
				if (stepInfo.getStepDef().isDeptMerge()) {
					if (WorkflowUtils.isExistOtherDbrw(stepInfo.getWorkflowId(), ActionHelper.getShareDepartment())) {
						throw new WorkflowException("本部门的其他人员还在办理中，需等待部门所有人办理完成后才能结束流程！");
					}
				} else {
					if (WorkflowUtils.isExistOtherDbrw(stepInfo.getWorkflowId(), null)) {
						throw new WorkflowException("当前步骤为流程合并点，需等待所有人统一办理完成后才能结束流程！");
					}
				}
			}
			// The role checks come after the merge checks, so a helper at a busy merge step gets
			// the merge message rather than the helper one.
			type = ProcessType.valueOf(processType);
			if (type == ProcessType.HELPER) {
				throw new WorkflowException("协办人员，不允许结束流程");
			}
			if (type == ProcessType.READER) {
				throw new WorkflowException("被抄送人员，不允许结束流程");
			}

			// Both master types call prepareFinish in the same way, and any other type that passes
			// the checks reaches finish without preparation.
			if (type == ProcessType.SINGLE_MASTER) {
				steps = console.prepareFinish(command);
			} else if (type == ProcessType.MULTI_MASTER) { // 多人并发
				steps = console.prepareFinish(command);
			}
			// finish receives the same command object that prepareFinish was given.
			console.finish(command); // 结束流程

			resultMap.put("status_code", "0");
			resultMap.put("data_json", "结束成功！");

		} catch (Exception e) {
			// The exception message is logged and returned as error_msg with status_code "-1".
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
