/*
 * Handles a mobile countersign "feedback" (返回) request. It reads the step for the posted stepId
 * and fills a WorkflowCommand with the step's ids, processer, process type and optional opinion.
 * It then calls prepareTransition and autoTransition on that same command, in that order. When
 * isUpdate is "true" it carries the countersign opinion as a command attribute and afterwards
 * reloads the cached countersign opinion for the first entry of the step's countersign trace, and
 * results come back as a map with status_code "0" or "-1".
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.CountersignCache;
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

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**   
 * 会签返回
 */
@Api(value = "流程/固定流：会签>返回", tags = "流程/固定流：会签>返回")
@Controller("WORKFLOW_FEEDBACK_ACTION")
public class WorkflowFeedbackActionController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "会签返回", httpMethod = "POST", produces = "application/json")
	@RequestMapping("/mobile/flow/fix/feedback")
    @ResponseBody
    public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤ID','opinion':'会签意见','opinionType':'意见类型', "
            + "'countersignOpinion':'会签意见', 'isUpdate':'是否更新'}") @RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Any exception below, such as a failed enum lookup or an engine error, becomes a
        // status_code "-1" map with the message in error_msg.
        try {
            String stepId = MapUtils.getString(params, "stepId");
            StringBuffer opinion = new StringBuffer(MapUtils.getString(params, "opinion", ""));
            // 拼接意见
            String opinionType = MapUtils.getString(params, "opinionType");
            String countersignOpinion = MapUtils.getString(params, "countersignOpinion");
            // Only the exact string "true" turns updating on, and null or any other value leaves
            // it false.
            boolean isUpdate = "true".equals(MapUtils.getString(params, "isUpdate"));
            if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion.toString())) {
                // Type "A" and opinion "text" become "A#####text", and nothing is prefixed if
                // either value is empty.
                opinion.insert(0, "#####").insert(0, opinionType);
            }

            /**
             * 获取步骤参数
             */
            WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
            String workflowId = stepInfo.getWorkflowId();
            String workflowDefineId = stepInfo.getWorkflowDefId();
            String stepDefineId = stepInfo.getStepDefId();
            // The processer and the type come from the step object returned by getStep(), and the
            // type is round-tripped through its name into ProcessType.valueOf.
            String processer = stepInfo.getStep().getProcesser();
            String processType = stepInfo.getStep().getProcessType().toString();
            /**
             * 预处理
             */
            WorkflowConsole console = WorkflowConsole.getInstance();
            WorkflowCommand command = new WorkflowCommand();
            command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
            command.setWorkflowId(workflowId);
            command.setWorkflowDefineId(workflowDefineId);
            command.setStepId(stepId);
            command.setStepDefineId(stepDefineId);
            command.setProcesser(processer);
            command.setProcessType(ProcessType.valueOf(processType));
            // An empty opinion is not set at all, so the command's opinion is left as it was.
            if (!StringUtils.isEmpty(opinion.toString())) {
                command.setOpinion(opinion.toString());
            }
            if (isUpdate) {
                // This is set before prepareTransition, so the attribute is already on the command
                // when it is prepared and transitioned.
                command.setAttribute("COUNTERSIGN_OPINION", countersignOpinion);
            }
            console.prepareTransition(command);
            /**
             * 执行流转
             */
            console.autoTransition(command);
            // 如果是调阅最新的意见
            if (isUpdate) {
                // Runs only after autoTransition has returned normally.
                CountersignCache.getInstance().loadCountersignOpinion(stepInfo.getStep().getCountersignStepTrace().getFirst());
            }
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("status_code", "0");
            resultMap.put("data_json", "返回成功！");
            return resultMap;
        } catch (Exception e) {
            String message = e.getMessage();
            SysLog.error(this.getClass(), message);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("status_code", "-1");
            map.put("error_msg", message);
            return map;
        }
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
