/*
 * Handles a mobile joint-process (会签) submission: it reads the request fields, loads the current
 * step, and asks the workflow console to prepare a joint-process transition for that step. One
 * WorkflowCommand object is first filled as a PREPARE_TRANSITION command. After checks and
 * attribute merging, the same command receives the chosen target step's processors, helpers and
 * readers, plus the collect flag, opinion and signature, and is switched to TRANSITION before the
 * console's transition call runs. One SMS row per selected user can then be queued. Any exception
 * is reported as a map with status_code "-1" instead of an HTTP error.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IUser;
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
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "流程/固定流：会办", tags = "流程/固定流：会办")
@Controller("WORKFLOW_JOINT_PROCESS_ACTION")
public class WorkflowJointProcessActionController extends BaseController implements IServerController {

	/**
	 * Expects selectUsers, selectHelpers and selectReaders as '#'-separated user IDs, and
	 * selectSteps as a single target step ID, which is used both as the childId attribute and to
	 * look up the process type.
	 */
	@Override
	@ApiOperation(value = "会签", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping("/mobile/flow/fix/jointProcess")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数："
			+ "{'stepId':'步骤ID'," + "'opinion':'会签意见'," + "'opinionType':'意见类型', "
			+ "'selectSteps':'步骤ID'," + "'selectUsers':'办理人'," + "'selectHelpers':'协办人',"
			+ "'selectReaders':'抄送人员'," + "'isCollect':'是否汇总'," + "'opinionProcessor':'意见汇总人'," + "'sendMsg':'',"
			+ "'signature':''," + "'attributes':''" + "}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {
			String stepId = MapUtils.getString(params, "stepId"); // 当前步骤ID
			StringBuffer opinion = new StringBuffer(MapUtils.getString(params, "opinion", "")); // 办理意见
			String opinionType = MapUtils.getString(params, "opinionType"); // 意见类型
			String selectSteps = MapUtils.getString(params, "selectSteps"); // 选择的步骤
			String selectUsers = MapUtils.getString(params, "selectUsers"); // 选择的流转人员
			String selectHelpers = MapUtils.getString(params, "selectHelpers"); // 选择的协办人员
			String selectReaders = MapUtils.getString(params, "selectReaders"); // 抄送人员
			String isCollect = dealIsCollect(MapUtils.getString(params, "isCollect")); // 是否汇总
			String opinionProcessor = MapUtils.getString(params, "opinionProcessor"); // 意见汇总人
			String sendMsg = MapUtils.getString(params, "sendMsg"); // 是否发送短信
			String signature = MapUtils.getString(params, "signature"); // 签名
			String attributes = MapUtils.getString(params, "attributes"); // 属性参数

			// Prefixes the opinion with its type and a ##### separator, so type "agree" and
			// opinion "ok" give "agree#####ok"; if either is empty the opinion is left as sent.
			if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion.toString())) {
				opinion.insert(0, "#####").insert(0, opinionType);
			}

			// All workflow, definition, processor and process-type values for the command come
			// from the stored step, not from the request.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String definitionId = stepInfo.getWorkflowDefId(); // 流程定义ID
			String stepDefId = stepInfo.getStepDefId(); // 步骤定义ID
			String workflowId = stepInfo.getWorkflowId(); // 流程实例ID
			String processer = stepInfo.getProcesser(); // 当前处理人
			ProcessType processType = stepInfo.getProcessType(); // 待办类型
			WorkflowConsole console = WorkflowConsole.getInstance();

			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(definitionId);
			// 设置步骤ID
			command.setStepId(stepId);
			command.setStepDefineId(stepDefId);
			command.setProcesser(processer);
			command.setProcessType(processType);
			// childId carries the chosen target step into the preparation call; it is left out
			// when selectSteps is empty.
			if (!StringUtils.isEmpty(selectSteps)) {
				command.setAttribute("childId", selectSteps);
			}

			// A null transition means no matching flow information was found, and the request ends
			// in the catch block with status -1.
			WorkflowTransition transition = console.prepareJointProcess(command);
			if (transition == null) {
				throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
			}
			// After preparation the command's workflow and step IDs must still equal the ones
			// loaded for this request; otherwise the submission is rejected.
			if (!workflowId.equals(command.getWorkflowId()) || !stepId.equals(command.getStepId())) {
				throw new WorkflowException("当前提交的流程信息与存储的流程预处理信息不符，请确认只打开了一个任务列表！");
			}
			// Request attributes are merged after preparation, so an entry with an existing name
			// replaces what the command already held.
			if (StringUtils.isNotEmpty(attributes)) {
				Map<String, String> attrs = parseAttributes(attributes);
				if (CollectionUtils.isNotEmpty(attrs)) {
					command.getAttributes().putAll(attrs);
				}
			}
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			String tstepId = selectSteps;
			// The process type for the new processors comes from the definition reached through
			// the prepared transition for the chosen step ID.
			String sprocessType = transition.findPreTraisition(tstepId).getDefinition().getProcDefinition().getProcessType().toString();
			String sprocessers = selectUsers;
			String shelpers = selectHelpers;
			String sreaders = selectReaders;
			// When the target step, process type or main processors are blank, no transition info
			// is built and the command carries an empty list.
			WorkflowTransitionInfo transInfo = buildTransitionInfo(tstepId, sprocessType, sprocessers, shelpers, sreaders);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			// These attributes and the switch to TRANSITION are applied to the same command after
			// preparation; the transition call below is given only the prepared transition object.
			command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS");
			command.setAttribute("IS_COLLECT", isCollect);
			command.setAttribute("OPINION_PROCESSOR", opinionProcessor);
			command.setTransitionInfo(trans);
			command.setCommandType(WorkflowCommandType.TRANSITION);
			command.setOpinion(opinion.toString());
			command.setSignature(signature);
			
			WorkflowConsole.getInstance().transition(transition);
			// SMS rows are queued only after the transition call returns without an exception, and
			// only for the main processors, not for helpers or readers.
			if ("true".equals(sendMsg)) {
				saveMsg(stepInfo, sprocessers);
			}
			
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "流转成功！");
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

	/**
	 * Main processors get MULTI_MASTER when the target step's type is MULTI_MASTER and
	 * SINGLE_MASTER for any other type; helpers are then appended as HELPER and readers as READER,
	 * in that order. For example, users "a#b", helper "c" and a single-master type give a and b as
	 * SINGLE_MASTER, then c as HELPER. Returns null when the step, the type or the main processor
	 * list is blank.
	 */
	private WorkflowTransitionInfo buildTransitionInfo(String tstepId, String sprocessType, String sprocessers, String shelpers, String sreaders) {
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
		List<WorkflowProcesser> procList = new ArrayList<WorkflowProcesser>();
		for (String s : sprocs) {
			WorkflowProcesser proces = new WorkflowProcesser(s, processType == ProcessType.MULTI_MASTER ? ProcessType.MULTI_MASTER : ProcessType.SINGLE_MASTER);
			procList.add(proces);
		}
		transInfo.setProcessers(procList);
		List<String> helperList = buildProcessersList(shelpers);
		if (!BeanUtils.emptyCollection(helperList)) {
			for (String s : helperList) {
				WorkflowProcesser proces = new WorkflowProcesser(s, ProcessType.HELPER);
				transInfo.getProcessers().add(proces);
			}
		}
		List<String> readerList = buildProcessersList(sreaders);
		if (!BeanUtils.emptyCollection(readerList)) {
			for (String s : readerList) {
				WorkflowProcesser proces = new WorkflowProcesser(s, ProcessType.READER);
				transInfo.getProcessers().add(proces);
			}
		}
		return transInfo;
	}

	/**
	 * Splits a '#'-separated ID string and drops blank pieces, so "u1##u2# " yields [u1, u2];
	 * blank input returns null rather than an empty list, and callers test the result with
	 * BeanUtils.emptyCollection.
	 */
	private List<String> buildProcessersList(String strList) {
		List<String> processers = new ArrayList<String>();
		if (StringUtils.isBlank(strList)) {
			return null;
		}
		String[] ps = strList.split("#");
		if (ps != null && ps.length > 0) {
			for (String str : ps) {
				if (!StringUtils.isBlank(str)) {
					processers.add(str);
				}
			}
		}
		return processers;
	}

	/**
	 * Reads a JSON array of {name, value} objects into a map, so [{name:'a',value:'1'}] gives
	 * {a=1}; a later element with the same name overwrites an earlier one. A parse error is logged
	 * and rethrown as IllegalArgumentException, which process turns into a -1 response.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, String> parseAttributes(String attributes) {
		if (StringUtils.isEmpty(attributes)) {
			attributes = "attributes=[{name:'zbr',value:''}]";
		}
		Map<String, String> attrs = new HashMap<String, String>();
		try {
			JSONArray array = JSONArray.fromObject(attributes);
			if (array != null && array.size() > 0) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject json = array.getJSONObject(i);
					String name = json.getString("name");
					String value = json.getString("value");
					attrs.put(name, value);
				}
			}
		} catch (Exception e) {
			SysLog.error(this.getClass(),e.getMessage());
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return attrs;
	}

	/**
	 * Queues one row in T_SHORTMESSAGE_TEMP for each '#'-separated user ID. Each row holds the
	 * user's mobile number, a task notice built from the business title and the flow description,
	 * the sender name, the receiver name, the business type, and a serial XH. XH is a random UUID
	 * with its dashes removed and upper-cased, giving 32 hex characters.
	 */
	private void saveMsg(WorkflowStepInfo stepInfo, String users) {
		String ywlx = stepInfo.getBusinessType(); // 业务类型
		String bt = stepInfo.getWorkflow().getBusiness().getDwmc(); // 标题
		String ywmc = stepInfo.getWorkflow().getWorkflowDefinition().getFlowDesc();
		if (StringUtils.isNotEmpty(users)) {
			String[] ps = users.split("#");
			for (String userId : ps) {
				IUser user = JDBCUsersCache.getInstance().getUser(userId);
				Map<String, String> map = new HashMap<String, String>(); // 集合存储数据
				map.put("DESTADDR", user.getMobile()); // 接收人
				map.put("CONTENT", "您有一个【" + bt + "】的" + ywmc + "流程任务，请及时处理！"); // 短信内容
				map.put("FSR", ActionHelper.getShareName()); // 发送人
				map.put("JSR", user.getUserName());
				map.put("YWLX", ywlx);
				map.put("XH", UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
				new FormBeanDAO().insert(null, "T_SHORTMESSAGE_TEMP", map); // 录入数据
			}
		}
	}

	/**
	 * Only the exact string "true" becomes "1"; null, "false" or "TRUE" all become "0".
	 */
	private String dealIsCollect(String isCollect) {
		return "true".equals(isCollect) ? "1" : "0";
	}

	/**
	 * Reports "text/json" as the response type and 1 as the version for the IServerController
	 * contract.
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
