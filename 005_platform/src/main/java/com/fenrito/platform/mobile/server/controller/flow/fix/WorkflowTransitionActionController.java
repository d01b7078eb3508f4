/*
 * Handles a mobile POST that moves a fixed-workflow task on to its next steps. It loads the
 * current step, has the workflow console prepare a transition from a PREPARE_TRANSITION command,
 * and checks that the command still matches the submitted step. For merge-point steps it also
 * checks that no other pending tasks remain. It then turns the '#'/'@'-delimited selections into
 * one WorkflowTransitionInfo per chosen step through buildTransitionInfo and buildProcessersList,
 * and can queue message rows through saveMsg. If any step received handlers the prepared
 * transition is run; otherwise the step is finished alone with SINGLE_FINISH, and any exception
 * becomes a status_code -1 result.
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
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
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
import com.fenrito.platform.workflow.service.WorkflowUtils;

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

/**
 * 固定流程，流转
 */
@Api(value = "流程/固定流：流转", tags = {"流程/固定流：流转"})
@Controller("WORKFLOW_TRANSITION_ACTION")
public class WorkflowTransitionActionController extends BaseController implements IServerController {
	
	@Override
	@ApiOperation(value = "流转", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/fix/workflowtransitionaction")
	@ResponseBody
	public Object process(
			@ApiParam(required = true, value = "请求参数：{'stepId':'步骤ID','opinion':'处理意见','opinionType':'意见类型','signature':'签名','selectSteps':'下一步骤','selectUsers':'办理人','selectHelpers':'协办人','selectReaders':'传阅人','sendMsg':'','attributes':''}")
			@RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<>();
		try {
			String stepId = MapUtils.getString(params,"stepId");
			StringBuffer opinion = new StringBuffer(MapUtils.getString(params,"opinion"));
			String opinionType = MapUtils.getString(params,"opinionType");
			String signature = MapUtils.getString(params,"signature");
			String selectSteps = MapUtils.getString(params,"selectSteps");//下一步骤 以#分隔
			String selectUsers = MapUtils.getString(params,"selectUsers");//下一步骤对应的办理人 以@分隔各步骤 同一步骤内以#分隔
			String selectHelpers = MapUtils.getString(params,"selectHelpers");//下一步骤对应的协办人 以@分隔各步骤 同一步骤内以#分隔
			String selectReaders = MapUtils.getString(params,"selectReaders");//下一步骤对应的传阅人 以@分隔各步骤 同一步骤内以#分隔
			String sendMsg = MapUtils.getString(params,"sendMsg");
			String attributes = MapUtils.getString(params,"attributes");
			if (!StringUtils.isEmpty(opinionType)&&!StringUtils.isEmpty(opinion.toString())) {
				// The second insert goes in front of the first, so opinionType "A" with opinion
				// "ok" becomes "A#####ok"; nothing is prefixed unless both the type and the
				// opinion are non-empty.
				opinion.insert(0, "#####").insert(0, opinionType);
			}
			// Every id and the process type copied into the command below come from this step
			// lookup.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String definitionId = stepInfo.getWorkflowDefId();
			String stepDefId = stepInfo.getStepDefId();
			String workflowId = stepInfo.getWorkflowId();
			String processer = stepInfo.getProcesser();
			ProcessType processType = stepInfo.getProcessType();
			IWorkflow workflow = stepInfo.getWorkflow();
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			// The command starts as PREPARE_TRANSITION so the console can build the transition
			// from it; its type is switched just before the transition is executed.
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(workflowId);
			command.setWorkflowDefineId(definitionId);
			command.setStepId(stepId);
			command.setStepDefineId(stepDefId);
			command.setProcesser(processer);
			command.setProcessType(processType);
			// The user-define flag is set only when the step has a workflow and that workflow's
			// definition allows it.
			if(workflow != null && workflow.getWorkflowDefinition().canUserDefine()) {
				command.setUserdefine(true);
			}
			WorkflowTransition transition = console.prepareTransition(command);
			if(transition == null) {
				throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
			}
			// This runs after prepareTransition, so it catches a command whose workflow or step id
			// no longer equals the submitted values, and refuses to move the task.
			if(!workflowId.equals(command.getWorkflowId()) || !stepId.equals(command.getStepId())) {
				throw new WorkflowException("当前提交的流程信息与存储的流程预处理信息不符，请确认只打开了一个任务列表！");
			}
			// At least one next step is required, plus handlers or readers; helpers alone do not
			// make a complete request.
			if(StringUtils.isEmpty(selectSteps) || (StringUtils.isEmpty(selectUsers) && StringUtils.isEmpty(selectReaders))) {
				throw new PlatformException("流转信息不完整!");
			}
			//判断当前步骤是否是流程合并点
			if (stepInfo.getStepDef().isMargeMulti()) {
				//是否按部门合并
				if (stepInfo.getStepDef().isDeptMerge()) {
					//判断本部门是否还有其他待办任务
					if (WorkflowUtils.isExistOtherDbrw(stepInfo.getWorkflowId(),ActionHelper.getShareDepartment())) {
						throw new WorkflowException("本部门的其他人员还在办理中，需等待部门所有人办理完成后才能流转！");
					}
				} else {
					// Without department merging the check is made with no department, and the
					// error tells the user that everyone must finish before the task can move on.
					if (WorkflowUtils.isExistOtherDbrw(stepInfo.getWorkflowId(),null)) {
						throw new WorkflowException("当前步骤为流程合并点，需等待所有人统一办理完成后才能流转！");
					}
				}
			}
			// A malformed attributes string makes parseAttributes throw IllegalArgumentException,
			// which the catch below turns into a -1 result.
			if(StringUtils.isNotEmpty(attributes)) {
				Map<String, String> attrs = parseAttributes(attributes);
				if(CollectionUtils.isNotEmpty(attrs)) {
					command.getAttributes().putAll(attrs);
				}
			}
			List<WorkflowTransitionInfo> trans = new ArrayList<>();
			// Groups are matched by position. With selectSteps "s2#s3" and selectUsers "u1#u2@u3",
			// step s2 gets "u1#u2" and s3 gets "u3". Steps beyond the last group get null.
			String[] stepids = selectSteps.split("#");
			String[] users = null;
			String[] helpers = null;
			String[] readers = null;
			if(!StringUtils.isEmpty(selectUsers)) {
				users = selectUsers.split("@");
			}
			if(!StringUtils.isEmpty(selectHelpers)) {
				helpers = selectHelpers.split("@");
			}
			if(!StringUtils.isEmpty(selectReaders)) {
				readers = selectReaders.split("@");
			}
			// This flag decides the command type below: TRANSITION if any step has handlers,
			// otherwise SINGLE_FINISH.
			boolean hasProcesser = false;
			for (int i = 0; i < stepids.length; i++) {
				String tstepId = stepids[i];
				String sprocessType = null;
				String sprocessers = null;
				String shelpers = null;
				String sreaders = null;
				if(users != null &&  users.length > i) {
					sprocessers = users[i];
				}
				if(helpers != null &&  helpers.length > i) {
					shelpers = helpers[i];
				}
				if(readers != null &&  readers.length > i) {
					sreaders = readers[i];
				}
				// A target equal to the current step definition may carry only readers. Handlers,
				// helpers or an empty reader list are rejected, and the current step's process
				// type is reused.
				if(stepDefId.equals(tstepId)) {
					if(!StringUtils.isEmpty(sprocessers) || !StringUtils.isEmpty(shelpers) || StringUtils.isEmpty(sreaders)) {
						throw new WorkflowException("只有抄送人才能流转到当前步骤!");
					}
					sprocessType = processType.toString();
				} else {
					// Other targets take their process type from the definition of the transition
					// that leads to that step.
					sprocessType = transition.findPreTraisition(tstepId).getDefinition().getProcDefinition().getProcessType().toString();
				}
				WorkflowTransitionInfo transInfo = buildTransitionInfo(tstepId, sprocessType, sprocessers, shelpers, sreaders);
				// Null means the step had no usable handlers or readers, so it is skipped without
				// an error.
				if (transInfo != null) {
					trans.add(transInfo);
				}
				if(!StringUtils.isEmpty(sprocessers)) {
					hasProcesser = true;
				}
				// Only the exact string "true" triggers messages, and they go only to this step's
				// handlers, not to its helpers or readers.
				if ("true".equals(sendMsg)) {
					saveMsg(stepInfo,sprocessers);
				}
			}
			command.setTransitionInfo(trans);//下一步骤的办理人
			command.setOpinion(opinion.toString());//意见
			command.setSignature(signature);//签名
			// The two branches pass different objects: transition() receives the prepared
			// transition, while singleFinish() receives the command.
			if(hasProcesser) {
				command.setAttribute("hasProcesser", "true");
				command.setCommandType(WorkflowCommandType.TRANSITION);
				WorkflowConsole.getInstance().transition(transition);
			} else {
				command.setCommandType(WorkflowCommandType.SINGLE_FINISH);
				WorkflowConsole.getInstance().singleFinish(command);
			}
			resultMap.put("status_code", "0");
			resultMap.put("data_json", "流转成功！");
		} catch (Exception e) {
			// getMessage() can be null, so error_msg may be empty for some failures.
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

	// Adds handlers first, then helpers as HELPER, then readers as READER, and skips any helper or
	// reader already listed as a handler. For example, handlers "u1", helpers "u1#u2" and readers
	// "u3" give u1 as master, u2 as HELPER and u3 as READER.
	protected final WorkflowTransitionInfo buildTransitionInfo(String tstepId,String sprocessType,String sprocessers,String shelpers, String sreaders) {
		if (StringUtils.isBlank(tstepId) || StringUtils.isBlank(sprocessType) || (StringUtils.isBlank(sprocessers) && StringUtils.isBlank(sreaders))) {
			return null;
		}
		WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
		transInfo.setStepDefId(tstepId);//设置步骤
		// valueOf throws IllegalArgumentException when the string is not an exact enum constant
		// name.
		ProcessType processType = ProcessType.valueOf(sprocessType);
		List<String> sprocs = buildProcessersList(sprocessers);
		List<String> readerList = buildProcessersList(sreaders);
		if (BeanUtils.emptyCollection(sprocs) && BeanUtils.emptyCollection(readerList)) {
			return null;
		}
		List<WorkflowProcesser> procList = new ArrayList<WorkflowProcesser>();
		if(!BeanUtils.emptyCollection(sprocs)) {
			for (String s : sprocs) {
				// Any process type other than MULTI_MASTER becomes SINGLE_MASTER for handlers.
				WorkflowProcesser proces = new WorkflowProcesser(s, processType == ProcessType.MULTI_MASTER ? ProcessType.MULTI_MASTER : ProcessType.SINGLE_MASTER);
				procList.add(proces);
			}
		}
		transInfo.setProcessers(procList);
		List<String> helperList = buildProcessersList(shelpers);
		if (!BeanUtils.emptyCollection(helperList)) {
			for (String s : helperList) {
				// sprocs is null when no handler string was given, hence the null check before
				// contains.
				if (sprocs != null && sprocs.contains(s)) {
					continue;
				}
				WorkflowProcesser proces = new WorkflowProcesser(s, ProcessType.HELPER);
				transInfo.getProcessers().add(proces);
			}
		}
		if(!BeanUtils.emptyCollection(readerList)) {
			for (String s : readerList) {
				if(sprocs != null && sprocs.contains(s)) {
					continue;
				}
				WorkflowProcesser proces = new WorkflowProcesser(s, ProcessType.READER);
				transInfo.getProcessers().add(proces);
			}
		}
		return transInfo;
	}
	
	// Splits on '#' and drops blank entries, so "a##b" yields [a, b]. Blank input returns null
	// rather than an empty list, so callers must handle both.
	protected final List<String> buildProcessersList(String strList) {
		List<String> processers = new ArrayList<String>();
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
	
	// Expects a JSON array of name/value objects; [{name:'x',value:'1'}] yields {x=1}, and a
	// repeated name keeps its last value.
	protected final Map<String, String> parseAttributes(String attributes) {
		if(StringUtils.isEmpty(attributes)) {
			attributes = "attributes=[{name:'zbr',value:''}]";
		}
		Map<String, String> attrs = new HashMap<String, String>();
		try
		{
			JSONArray array = JSONArray.fromObject(attributes);
			if(array != null && array.size() > 0) {
				for(int i = 0; i < array.size(); i++) {
					// json-lib getString throws when a key is missing; that failure is logged and
					// rethrown as IllegalArgumentException with the parse message.
					JSONObject json = array.getJSONObject(i);
					String name = json.getString("name");
					String value = json.getString("value");
					attrs.put(name, value);
				}
			}
		}
		catch (Exception e)
		{
			SysLog.error(getClass(),e.getMessage());
			throw new IllegalArgumentException("attributes 参数格式错误: " + e.getMessage(), e);
		}
		return attrs;
	}
	
	// Inserts one row into T_SHORTMESSAGE_TEMP for each '#'-separated user id. Each row holds the
	// user's mobile number, a text built from the business unit name and flow description, the
	// session user's name as sender, and a random key.
	protected void saveMsg(WorkflowStepInfo stepInfo,String users) {
		String ywlx = stepInfo.getBusinessType();
		String bt = stepInfo.getWorkflow().getBusiness().getDwmc();
		String ywmc = stepInfo.getWorkflow().getWorkflowDefinition().getFlowDesc();
		if (StringUtils.isNotEmpty(users)) {
			String[] ps = users.split("#");
			for (String userId : ps) {
				IUser user = JDBCUsersCache.getInstance().getUser(userId);
				Map<String,String> map = new HashMap<>();
				map.put("DESTADDR", user.getMobile());
				map.put("CONTENT", "您有一个【"+bt+"】的"+ywmc+"流程任务，请及时处理！");
				map.put("FSR", ActionHelper.getShareName());
				map.put("JSR", user.getUserName());
				map.put("YWLX", ywlx);
				// Removing the dashes from a random UUID and upper-casing it gives a 32-character
				// key.
				map.put("XH", UUID.randomUUID().toString().replaceAll("-", "").toUpperCase());
				new FormBeanDAO().insert(null, "T_SHORTMESSAGE_TEMP", map);
			}
		}
	}
}
