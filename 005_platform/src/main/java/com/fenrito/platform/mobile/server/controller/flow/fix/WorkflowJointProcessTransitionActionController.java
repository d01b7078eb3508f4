/*
 * Handles a mobile POST that hands a joint-processing step on to newly chosen handlers. The
 * current step's info fills a `WorkflowCommand`, and the console prepares a joint-process
 * transition from it. The command is then given the parsed attributes, one transition entry built
 * from '#'-separated user lists, the opinion and the signature. Finally the console runs the
 * prepared transition, and short-message rows are written if asked. Every outcome is returned as a
 * map: status_code "0" with a data_json text on success, or "-1" with error_msg when any exception
 * is caught.
 */
package com.fenrito.platform.mobile.server.controller.flow.fix;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "流程/固定流：会办>交办", tags = {"流程/固定流：会办>交办"})
@Controller("WORKFLOW_JOINT_PROCESS_TRANSITION_ACTION")
public class WorkflowJointProcessTransitionActionController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "会办>交办", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/fix/workflowjointprocesstransitionaction")
	@ResponseBody
	public Object process(@ApiParam(required = true, value = "请求参数：{'stepId':'当前步骤ID','opinion':'处理意见','opinionType':'意见类型','selectUsers':'办理人员','selectHelpers':'协办人员','selectReaders':'抄送人员','sendMsg':'','signature':'签名','attributes':''}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
		// Filled on both the success path and the catch path, so the method always returns a map
		// and does not pass exceptions to the caller.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String stepId = MapUtils.getString(params, "stepId");
			StringBuffer opinion = new StringBuffer(MapUtils.getString(params, "opinion"));
			String opinionType = MapUtils.getString(params, "opinionType");
			String selectUsers = MapUtils.getString(params, "selectUsers");
			String selectHelpers = MapUtils.getString(params, "selectHelpers");
			String selectReaders = MapUtils.getString(params, "selectReaders");
			String sendMsg = MapUtils.getString(params, "sendMsg");
			String signature = MapUtils.getString(params, "signature");
			String attributes = MapUtils.getString(params, "attributes");
			// 意见类型与意见内容以 ##### 分隔
			if (!StringUtils.isEmpty(opinionType) && !StringUtils.isEmpty(opinion.toString())) {
				// Inserting "#####" at position 0 and then the type at position 0 yields type,
				// separator, text; for example opinionType "A" and opinion "ok" become "A#####ok".
				// This happens only when both values are non-empty.
				opinion.insert(0, "#####").insert(0, opinionType);
			}
			
			// The step's definition id, workflow id, step definition id, processer and process
			// type are all copied into the command below.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String definitionId = stepInfo.getWorkflowDefId();
			String stepDefId = stepInfo.getStepDefId();
			String workflowId =  stepInfo.getWorkflowId();
			String processer = stepInfo.getProcesser();
			ProcessType processType = stepInfo.getProcessType();
			
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			// The command starts as a preparation request and is switched to TRANSITION further
			// down, once the prepared transition has been obtained.
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(definitionId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefId);
			command.setProcesser(processer);
			command.setProcessType(processType);
			WorkflowTransition transition = console.prepareJointProcessTransition(command);
			if (transition == null) {
				throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
			} else if (!workflowId.equals(command.getWorkflowId()) || !stepId.equals(command.getStepId())) {
				throw new WorkflowException("当前提交的流程信息与存储的流程预处理信息不符，请确认只打开了一个任务列表！");
			}
	
			// The attributes text must be a JSON array of {name, value} objects; parsed pairs
			// overwrite command attributes of the same name.
			if (StringUtils.isNotEmpty(attributes)) {
				Map<String, String> attrs = this.parseAttributes(attributes);
				// 添加公共属性
				if (CollectionUtils.isNotEmpty(attrs)) {
					command.getAttributes().putAll(attrs);
				}
			}
			
			// Holds at most one entry; it stays empty when `buildTransitionInfo` returns null.
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			// The target is the current step's own definition id, and every main handler is given
			// MULTI_MASTER.
			String tstepId = stepInfo.getStepDefId();
			String sprocessType = ProcessType.MULTI_MASTER.toString();
			String sprocessers = selectUsers;
			String shelpers = selectHelpers;
			String sreaders = selectReaders;
			// Returns null when selectUsers is blank or contains only '#' separators.
			WorkflowTransitionInfo transInfo = this.buildTransitionInfo(tstepId, sprocessType, sprocessers, shelpers, sreaders);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			
			command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS_TRANSITION");
			command.setAttribute("OPINION_PROCESSOR", processer);
			command.setTransitionInfo(trans);
			command.setCommandType(WorkflowCommandType.TRANSITION);
			command.setOpinion(opinion.toString());
			command.setSignature(signature);
	
			// Runs the transition object returned by `prepareJointProcessTransition`.
			WorkflowConsole.getInstance().transition(transition);
			
			// Only the exact string "true" triggers messages; "TRUE" or "1" do not.
			if ("true".equals(sendMsg)) {
				// Only the main handlers in selectUsers are messaged, not helpers or readers.
				this.saveMsg(stepInfo, sprocessers);
			}
			
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "流转成功！");
		} catch (Exception e) {
			// Covers `WorkflowException`, the `IllegalArgumentException` from attribute parsing
			// and any runtime error; the exception message becomes error_msg.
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
	
	// Returns null if the step id, type or handler text is blank, or if the handler text yields no
	// names. Otherwise main handlers come first in the list, then helpers as HELPER, then readers
	// as READER. For example "u1#u2", blank helpers and "r1" give [u1 MULTI_MASTER, u2
	// MULTI_MASTER, r1 READER].
	private WorkflowTransitionInfo buildTransitionInfo(String tstepId, String sprocessType, String sprocessers, String shelpers, String sreaders) {
		if (StringUtils.isBlank(tstepId) || StringUtils.isBlank(sprocessType)|| StringUtils.isBlank(sprocessers)) {
			return null;
		}
		WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
		transInfo.setStepDefId(tstepId);
		// `Enum.valueOf` throws `IllegalArgumentException` for a name that is not a `ProcessType`
		// constant.
		ProcessType processType = ProcessType.valueOf(sprocessType);
		//操作对象，可有多个接办人/接办人信息集合 分，的 # 隔开
		List<String> sprocs = buildProcessersList(sprocessers);
		if (BeanUtils.emptyCollection(sprocs)) {
			return null;
		}
		List<WorkflowProcesser> procList = new ArrayList<WorkflowProcesser>();
		for (String s : sprocs) {
			// Any type other than MULTI_MASTER is stored as SINGLE_MASTER.
			WorkflowProcesser proces = new WorkflowProcesser(s,
					processType == ProcessType.MULTI_MASTER ? ProcessType.MULTI_MASTER : ProcessType.SINGLE_MASTER);
			procList.add(proces);
		}
		transInfo.setProcessers(procList);
		List<String> helperList = buildProcessersList(shelpers);
		if (!BeanUtils.emptyCollection(helperList)) {
			for (String s : helperList) {
				WorkflowProcesser proces = new WorkflowProcesser(s, ProcessType.HELPER);
				// Helpers and readers are appended to the same list that `setProcessers` just
				// received.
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
	
	// Splits on '#' and drops blank pieces, so "a##b# " gives [a, b]. Blank input returns null
	// rather than an empty list, which is why callers test the result with `emptyCollection`.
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
	
	// Each array element must be an object with name and value; net.sf.json's `getString` throws
	// when a key is missing. Any parse failure is logged and rethrown as
	// `IllegalArgumentException`, and a duplicate name keeps its last value.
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
			SysLog.error(this.getClass(), e.getMessage());
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return attrs;
	}

	// Inserts one `T_SHORTMESSAGE_TEMP` row for each '#'-separated user id, each with its own
	// random key.
	private void saveMsg(WorkflowStepInfo stepInfo, String users) {
		String ywlx = stepInfo.getBusinessType();
		String bt = stepInfo.getWorkflow().getBusiness().getDwmc();
		String ywmc = stepInfo.getWorkflow().getWorkflowDefinition().getFlowDesc();
		if (StringUtils.isNotEmpty(users)) {
			// Pieces are not filtered for blanks here, unlike in `buildProcessersList`.
			String[] ps = users.split("#");
			for (String userId : ps) {
				IUser user = JDBCUsersCache.getInstance().getUser(userId);
				Map<String, String> map = new HashMap<String, String>();
				map.put("DESTADDR", user.getMobile());
				// The text combines the business's `getDwmc` value with the workflow definition's
				// flow description.
				map.put("CONTENT", "您有一个【" + bt + "】的" + ywmc + "流程任务，请及时处理！");
				map.put("FSR", ActionHelper.getShareName());
				map.put("JSR", user.getUserName());
				map.put("YWLX", ywlx);
				// XH is a random UUID with hyphens removed and letters upper-cased, giving 32 hex
				// characters.
				map.put("XH", UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
				new FormBeanDAO().insert(null, "T_SHORTMESSAGE_TEMP", map);
			}
		}
	}
}
