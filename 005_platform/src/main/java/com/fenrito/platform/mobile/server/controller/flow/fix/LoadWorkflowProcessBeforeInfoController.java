/*
 * Gathers what a mobile client needs before it performs a workflow action on a step. process loads
 * the WorkflowStepInfo for stepId and fills a result object with the step's ids, name and process
 * type. It then picks one branch by opType to fill yclInfo with that action's options, such as
 * next steps, send-back steps, countersign or joint-process child definitions, or feedback users,
 * mostly built through FlowUtils. After the branch chain, the quick-opinion list kjyjData is added
 * whatever the opType. Any failure is caught and returned as status_code -1 with the exception
 * message.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.flow.FlowUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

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

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description: 固定流：加载处理前信息
 */
@Api(value = "流程/固定流：加载处理前信息", tags = "流程/固定流：加载处理前信息")
@Controller("LOAD_WORKFLOW_PROCESS_BEFORE_INFO")
public class LoadWorkflowProcessBeforeInfoController extends BaseController implements IServerController {

	@ApiOperation(value = "加载处理前信息", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/fix/loadWorkflowBeforeInfo")
	@ResponseBody
	@Override
	public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'步骤ID','opType':'处理类型'}")@RequestBody Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			String stepId = StringUtils.trim(MapUtils.getString(params, "stepId"));
			String opType = StringUtils.trim(MapUtils.getString(params, "opType"));
			// Every field and branch below reads from this single step info object.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			//结果对象
			JSONObject result = new JSONObject();
			//步骤ID
			result.put("stepId", stepId);
			//步骤定义ID
			result.put("stepDefId", stepInfo.getStepDefId());
			//当前步骤名称
			result.put("stepName", stepInfo.getStepDef().getStepDesc());
			//当前步骤流程类型
			result.put("stepProcessType", stepInfo.getProcessType());
			//业务ID
			result.put("businessId", stepInfo.getBusinessId());
			//流程ID
			result.put("workflowId", stepInfo.getWorkflowId());
			//流程定义ID
			result.put("workflowDefId", stepInfo.getWorkflowDefId());
			//处理类型信息
			JSONObject yclxxObj = new JSONObject();
			//步骤流转处理
			if ("TRANSITION".equals(opType)) {
				// TRANSITION gives the step definition's capability flags, plus the candidate next
				// steps and the full step list for the flow.
				yclxxObj.put("canSplit", stepInfo.getStepDef().canSplit());
				yclxxObj.put("canUserDefine", stepInfo.getStepDef().canUserDefine());
				yclxxObj.put("canSendMsg", stepInfo.getStepDef().canSendShortMessage());
				yclxxObj.put("canSignature", stepInfo.getStepDef().canSignature());
				yclxxObj.put("nextSteps", FlowUtils.getWorkflowNextStepSteps(stepInfo));
				yclxxObj.put("allSteps", FlowUtils.getWorkflowAllSteps(stepInfo));
				yclxxObj.put("signData", FlowUtils.getWorkflowSignatureData(stepInfo.getStepDef()));
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			} else
			//流程办结
			if ("FINISH".equals(opType)) {
				// FINISH carries the signature flag and data but no step lists. SINGLEFINISH below
				// carries the same data without the canSignature flag.
				yclxxObj.put("canSignature", stepInfo.getStepDef().canSignature());
				yclxxObj.put("signData", FlowUtils.getWorkflowSignatureData(stepInfo.getStepDef()));
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			} else
			//查看办结
			if ("SINGLEFINISH".equals(opType)) {
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
				yclxxObj.put("signData", FlowUtils.getWorkflowSignatureData(stepInfo.getStepDef()));
			} else
			//退回
			if ("SENDBACK".equals(opType)) {
				// SENDBACK carries only the candidate steps to send back to, with no opinionType
				// entry.
				yclxxObj.put("sendBackSteps", FlowUtils.getWorkflowSendBackSteps(stepInfo));
			} else
			//意见征询,前加签
			if ("COUNTERSIGN".equals(opType)) {
				// The code "HQ" selects the child step definition used here, while the
				// JOINTPROCESS branch passes "HB" to the same helper.
				IWorkflowStepDefinition childDef = FlowUtils.getWorkflowHqhbStepDefinition(stepInfo, "HQ");
				yclxxObj.put("childId", childDef.getStepId());
				yclxxObj.put("childProcessType", childDef.getProcDefinition().getProcessType());
				// The countersign type is sent as its toString form rather than as an object.
				yclxxObj.put("type", childDef.getCountersignType().toString());
				yclxxObj.put("activePoint", childDef.getCountersignStepActive());
				yclxxObj.put("status", childDef.getCountersignStepStatus());
				yclxxObj.put("feedbackUserType", childDef.getFeedbackUserType());
				yclxxObj.put("defaultFeedbackUser", FlowUtils.getDefaultFeedbackUser(stepInfo, childDef));
				yclxxObj.put("canSendMsg", stepInfo.getStepDef().canSendShortMessage());
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			} else
			//征询反馈，后加签
			if ("FEEDBACK".equals(opType)) {
				// First reads the opinion from the countersign cache. If that throws, it loads the
				// opinion for the first entry of the step's countersign trace into the cache and
				// reads again. A second failure falls through to the outer catch.
				try {
					yclxxObj.put("countersignOpinion", CountersignCache.getInstance().getCountersignOpinion(stepInfo.getStep()).getOpinion());
				} catch (Exception e) {
					CountersignCache.getInstance().loadCountersignOpinion(stepInfo.getStep().getCountersignStepTrace().getFirst());
					yclxxObj.put("countersignOpinion", CountersignCache.getInstance().getCountersignOpinion(stepInfo.getStep()).getOpinion());
				}
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			} else
			//加签
			if ("ENDORSE".equals(opType)) {
				// isSerial is always reported. nextProcessor is added only for serial
				// countersigning, with the user name looked up by id in JDBCUsersCache.
				boolean isSerial = stepInfo.isSerialCountersign();
				yclxxObj.put("isSerial", isSerial);
				if (isSerial) {
					JSONObject userObj = new JSONObject();
					String nextProcessor = stepInfo.getEndorseProcessor();
					userObj.put("userId", nextProcessor);
					userObj.put("userName", JDBCUsersCache.getInstance().getUser(nextProcessor).getUserName());
					yclxxObj.put("nextProcessor", userObj);
				}
				yclxxObj.put("canSendMsg", stepInfo.getStepDef().canSendShortMessage());
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			} else
			//合办处理
			if ("JOINTPROCESS".equals(opType)) {
				// The joint-process child reports isCollect in place of the countersign type,
				// active point and status sent in the COUNTERSIGN branch.
				IWorkflowStepDefinition childDef = FlowUtils.getWorkflowHqhbStepDefinition(stepInfo, "HB");
				yclxxObj.put("childId", childDef.getStepId());
				yclxxObj.put("childProcessType", childDef.getProcDefinition().getProcessType());
				yclxxObj.put("isCollect", childDef.isCollect());
				yclxxObj.put("feedbackUserType", childDef.getFeedbackUserType());
				yclxxObj.put("defaultFeedbackUser", FlowUtils.getDefaultFeedbackUser(stepInfo, childDef));
				yclxxObj.put("canSendMsg", stepInfo.getStepDef().canSendShortMessage());
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			} else
			//合办反馈
			if ("JOINTBACK".equals(opType)) {
				JSONArray userArray = new JSONArray();
				// Each feedback user is turned into {userId, userName}, in the order the step info
				// returns them.
				List<IUser> userList = stepInfo.getJointProcessFeedbackUsers();
				for (IUser user : userList) {
					JSONObject userObj = new JSONObject();
					userObj.put("userId", user.getUserId());
					userObj.put("userName", user.getUserName());
					userArray.add(userObj);
				}
				yclxxObj.put("feedbackUsers", userArray);
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			} else
			//合办转办
			if ("JOINTTRAN".equals(opType)) {
				// JOINTTRAN only sends the short-message flag and the opinion types.
				yclxxObj.put("canSendMsg", stepInfo.getStepDef().canSendShortMessage());
				yclxxObj.put("opinionType", FlowUtils.getWorkflowOpinionTypes(stepInfo));
			}
			//快捷意见
			yclxxObj.put("kjyjData", FlowUtils.getflowKjyj(stepInfo.getWorkflowDefId()));
			//处理类型信息
			result.put("yclInfo", yclxxObj);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", result);
			return resultMap;
		} catch (Exception e) {
			// getMessage can be null, in which case error_msg is null as well.
			String message = e.getMessage();
			SysLog.error(getClass(), message);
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
