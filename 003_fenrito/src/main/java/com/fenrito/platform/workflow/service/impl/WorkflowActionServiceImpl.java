/*
 * Runs user-requested actions on workflow instances: forward transitions, copying to readers,
 * send-back, revoke, finish, countersign and endorse, joint processing and its feedback, auto
 * transition, single-step finish and hand-over to another handler. Most actions load the current
 * step's info, check through canOperate that the logged-in user (or someone who delegated to them)
 * is the step's handler, and fill a WorkflowCommand. Transition-style actions prepare a
 * WorkflowTransition on the shared WorkflowConsole singleton, add handler and attribute data to
 * the command, then run the prepared transition. Only the batch transition runs on a connection it
 * opens itself and commits. Steps created by transition, copyReader and sendBack are passed to
 * sendMessage, which notifies their handlers. Failures surface differently per method: a result
 * map with "false", an error string, or a wrapped WorkflowException.
 */
package com.fenrito.platform.workflow.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.utils.MessageSendHelper;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.dao.WorkflowInnerDao;
import com.fenrito.platform.workflow.definition.IWorkflowAttachmentHandler;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.engine.WorkflowHandlerAdapter;
import com.fenrito.platform.workflow.service.IWorkflowActionService;
import com.fenrito.platform.workflow.service.WorkflowUtils;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName: WorkflowActionServiceImpl
 * @Description: 流程动作处理接口
 *
 */
@Service("WorkflowActionService")
public class WorkflowActionServiceImpl extends BaseService implements IWorkflowActionService {

	/**
	 * DAO behind the revoke eligibility flags and the sign-in lookups used by canRevoke, bzsfQs,
	 * usersfQs and getQqBzdybh.
	 */
	@Autowired
	private WorkflowInnerDao workflowInnerDao;

	/**
	 * 流程消息内容
	 */
	private static final String MESSAGE_CONTENT = "您有待办任务，请及时处理！";

	/**
	 * 流程消息类型
	 */
	private static final String MESSAGE_TYPE = "platform_flow_fix";

	/**
	 * Used only by canOperate, to find users who have delegated their work to the logged-in user.
	 */
	@Autowired
	private IUserService userService;

	/**
	 * 普通流转
	 *
	 * @param info {"currentStepIds":"","chgStep":"1","childId":"","nextStep":[{"stepId":"","processType":"",
	 *            "masterUser":"","helperUser":""}],"readerUser":"","opinion":"","signature":"","loginUser":""}
	 * @throws WorkflowException 异常
	 */
	@Override
	public Map<String, Object> transition(Map<String, String> info) throws WorkflowException {
		// Holds "result" as the string "true" or "false"; on failure it also holds "message" with
		// the exception text. Exceptions are never rethrown.
		Map<String, Object> result = new HashMap<String, Object>();
		//可以批量办理多个步骤
		String[] currentStepIdArr = info.get("currentStepIds").split(",");
		Connection connection = null;
		List<WorkflowStep> stepList = new ArrayList<WorkflowStep>();
		try {
			// Auto-commit is turned off so that every step's transition is committed together
			// after the loop, or rolled back together in the catch.
			connection = new JdbcDAO().getConnection();
			connection.setAutoCommit(false);
			for (String currentStepId : currentStepIdArr) {
				WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(connection, currentStepId);
				/**
				 * 当前登录人与未来所能处理人一致可进行流转操作
				 */
				String loginUser = info.get("loginUser");
				// Runs once for each step. One step whose handler the user may not act for aborts
				// the whole batch.
				if (!canOperate(stepInfo.getProcesser())) {
					throw new WorkflowException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
				}
				WorkflowConsole console = WorkflowConsole.getInstance();
				WorkflowCommand command = new WorkflowCommand();
				command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
				command.setWorkflowId(stepInfo.getWorkflowId());
				command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
				command.setStepId(currentStepId);
				command.setStepDefineId(stepInfo.getStepDefId());
				command.setProcesser(stepInfo.getProcesser());
				command.setProcessType(stepInfo.getProcessType());
				String childId = info.get("childId");
				WorkflowTransition transition = null;
				// With chgStep "1" and a childId, the target step is the one the user chose. In
				// any other case the console prepares transitions to all next steps in the
				// definition.
				if ("1".equals(info.get("chgStep").toString()) && !StringUtils.isEmpty(childId)) {
					command.setAttribute("childId", childId);
					transition = console.prepareUserDefinedTransition(connection, command);
				} else {
					transition = console.prepareTransitionForAllStep(connection, command);
				}
				// Without a prepared transition there is nothing to resolve next-step process
				// types against, so the batch stops here.
				if (transition == null) {
					throw new WorkflowException("无法查找与本次流转相对应的流转信息!");
				}
				List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
				// nextStep is a JSON array of objects carrying stepId, processType, masterUser and
				// helperUser; each object becomes one transition-info entry.
				@SuppressWarnings("rawtypes")
				List<Map<String, Object>> nextStepList = JsonHelper
						.jsonArrayString2List(info.get("nextStep"));
				boolean hasProcesser = false;
				for (@SuppressWarnings("rawtypes")
				Map nextStep : nextStepList) {
					String nextStepId = MapUtils.getString(nextStep, "stepId");
					ProcessType nextProcessType = null;
					String processType = MapUtils.getString(nextStep, "processType");
					// An explicit processType must be a ProcessType constant name, or valueOf
					// throws. When it is empty, the type comes from the definition of the matching
					// branch of the prepared transition.
					if (StringUtils.isNotEmpty(processType)) {
						nextProcessType = ProcessType.valueOf(processType);
					} else {
						nextProcessType = transition.findPreTraisition(nextStepId).getDefinition().getProcDefinition()
						.getProcessType();
					}
					String masterUser = MapUtils.getString(nextStep, "masterUser");
					String helperUser = MapUtils.getString(nextStep, "helperUser");
					// buildTransitionInfo may return null; such entries are skipped rather than
					// added.
					WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepId, nextProcessType,
							masterUser, helperUser, null);
					if (transInfo != null) {
						trans.add(transInfo);
					}
					// One next step with a master user is enough for the flag. An empty nextStep
					// array leaves it false and causes the "no handler" error below.
					if (!StringUtils.isEmpty(masterUser)) {
						hasProcesser = true;
					}
				}

				// Readers are recorded against the current step's definition and process type, not
				// against a next step, so the current handler can copy others while moving on.
				String readerUser = info.get("readerUser");
				if (!StringUtils.isEmpty(readerUser)) {
					WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(stepInfo.getStepDefId(),
							stepInfo.getProcessType(), null, null, readerUser);
					if (transInfo != null) {
						trans.add(transInfo);
					}
				}

				command.setTransitionInfo(trans);
				command.setOpinion(info.get("opinion"));
				command.setSignature(info.get("signature"));
				// A non-empty messageContent sets IS_SEND_SHORTMESSAGE to "1" and passes the text
				// along; otherwise the flag is "0".
				String messageContent = info.get("messageContent");
				if (!StringUtils.isEmpty(messageContent)) {
					command.setAttribute("IS_SEND_SHORTMESSAGE", "1");// 发短信
					command.setAttribute("MESSAGE_CONTENT", messageContent);// 短信内容
				} else {
					command.setAttribute("IS_SEND_SHORTMESSAGE", "0");// 不发短信
				}
				// The command type moves from PREPARE_TRANSITION to TRANSITION only after all
				// transition info is attached. The prepared transition is then run on the same
				// connection as the lookups above.
				if (hasProcesser) {
					command.setAttribute("hasProcesser", "true");
					command.setCommandType(WorkflowCommandType.TRANSITION);
					List<WorkflowStep> newSteps = WorkflowConsole.getInstance().transition(connection, transition);
					if (newSteps != null) {
						stepList.addAll(newSteps);
					}
				} else {
					throw new WorkflowException("没有指定办理人!");
				}
			}
			// Commits once, after every step in currentStepIds has transitioned.
			connection.commit();
			result.put("result", "true");
			// Notifications go out after the commit and in their own try block, so a messaging
			// failure is only logged and cannot undo the committed transition.
			try {
				sendMessage(stepList);// 发流程消息
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "流程消息发送异常:" + info, e);
			}

		} catch (Exception e) {
			// Undoes every step handled so far in this batch. The error result is returned instead
			// of thrown.
			JdbcDAO.rollback(connection);
			LoggerUtil.error(getClass(), "流程流转异常:" + info, e);
			result.put("result", "false");
			result.put("message", e.getMessage());
		} finally {
			// The connection is closed on both paths, after the commit or the rollback.
			CloseUtils.close(connection);
		}
		return result;
	}

	/**
	 * 抄送传阅
	 *
	 * @param info {"opinion":"","copyReaderUserId":"admin","loginUser":"admin","currentStepId":""}
	 * @throws WorkflowException 异常
	 */
	@Override
	public Map<String, Object> copyReader(Map<String, String> info) throws WorkflowException {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			// Unlike transition, this action uses no connection or transaction opened here.
			// Everything is delegated to the console.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(info.get("currentStepId"));
			if (!canOperate(stepInfo.getProcesser())) {
				throw new WorkflowException("当前登录人为[" + info.get("loginUser") + "],待抄送步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行抄送操作!");
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			// The PREPARE_COPYREADER type is replaced by COPYREADER before any console call, so
			// console.copyReader only ever sees COPYREADER.
			command.setCommandType(WorkflowCommandType.PREPARE_COPYREADER);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepInfo.getStepId());
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			command.setOpinion(info.get("opinion"));
			command.setCommandType(WorkflowCommandType.COPYREADER);
			// For example, "a,,b" gives READER entries for a and b, because the blank middle part
			// is skipped below. A value made only of commas, such as ",,", splits into an empty
			// array and leads to the "false" result.
			String[] strReader = info.get("copyReaderUserId").split(",");

			List<WorkflowStep> stepList = null;
			if (strReader != null && strReader.length > 0) {
				List<WorkflowProcesser> processers = new ArrayList<WorkflowProcesser>();
				for (String user : strReader) {
					if (!com.fenrito.platform.util.StringUtils.isBlank(user)) {
						processers.add(new WorkflowProcesser(user, ProcessType.READER));
					}
				}
				// All readers share one transition-info entry tied to the current step's
				// definition id.
				WorkflowTransitionInfo transInfo = new WorkflowTransitionInfo();
				transInfo.setStepDefId(stepInfo.getStepDefId());
				transInfo.setProcessers(processers);
				List<WorkflowTransitionInfo> list = new ArrayList<WorkflowTransitionInfo>();
				list.add(transInfo);
				command.setTransitionInfo(list);

				stepList = console.copyReader(command);
				result.put("result", "true");
			} else {
				// Nothing is copied; stepList stays null and is still passed to sendMessage below.
				result.put("result", "false");
			}
			// Notification errors are only logged, so a copy that succeeded is still reported as
			// "true".
			try {
				sendMessage(stepList);// 发流程消息
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "流程消息发送异常:" + info, e);
			}
			return result;
		} catch (Exception e) {
			// Any failure, including the permission check, is logged and rethrown as a
			// WorkflowException carrying the whole info map in its message.
			LoggerUtil.error(getClass(), "流程抄送异常:" + info, e);
			throw new WorkflowException("流程抄送异常:" + info, e);
		}
	}



	/**
	 * 待办退回
	 *
	 * @param info {"opinion":"","currentStepId":"","sendbackUserId":"","sendbackStepId":"","sendbackStep":""}
	 */
	@Override
	public Map<String, Object> sendBack(Map<String, String> info) throws WorkflowException {
		// Returns "result" as "true" or "false". Errors are logged and not rethrown, and the false
		// result carries no message.
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String currentStepId = info.get("currentStepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(currentStepId);
			/**
			 * 当前登录人与未来所能处理人一致可进行退回操作
			 */
			String loginUser = info.get("loginUser");
			if (!canOperate(stepInfo.getProcesser())) {
				throw new WorkflowException(
						"当前登录人为[" + loginUser + "],待退回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行退回操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_SENDBACK);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(currentStepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());

			List<String> list = new ArrayList<String>();
			// sendbackStep, when present, is a JSON array such as
			// [{"stepId":"A","userId":"u1"},{"stepId":"B","userId":"u2"}]. That sends back to A
			// and B, and the attributes map A to u1 and B to u2.
			String sendbackStep = info.get("sendbackStep");
			if (!com.fenrito.platform.util.StringUtils.isEmpty(sendbackStep)) {
				JSONArray arr = JSONArray.fromObject(sendbackStep);
				if (arr != null && arr.size() > 0) {
					for (int i = 0; i < arr.size(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						String stepId = obj.getString("stepId");
						String userId = obj.getString("userId");
						list.add(stepId);
						// Each target step id becomes an attribute key whose value is the user to
						// receive that returned step.
						command.getAttributes().put(stepId, userId);
					}
				}
			} else {
				// Without the array, the single pair sendbackStepId and sendbackUserId is used the
				// same way.
				String sendbackStepId = info.get("sendbackStepId");
				list.add(sendbackStepId);
				command.getAttributes().put(sendbackStepId, info.get("sendbackUserId"));
			}
			command.setOpinion(info.get("opinion"));
			command.setSendbackList(list);
			command.setCommandType(WorkflowCommandType.SENDBACK);
			WorkflowConsole console = WorkflowConsole.getInstance();
			// The console returns the steps created by the send-back, and their handlers are
			// notified below.
			List<WorkflowStep> stepList = console.sendback(command);
			result.put("result", "true");
			try {
				sendMessage(stepList);// 发流程消息
			} catch (Exception e) {
				LoggerUtil.error(getClass(), "流程消息发送异常:" + info, e);
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "流程退回异常:" + info, e);
			result.put("result", "false");
			return result;
		}
	}

	 /**
	 * 待办撤回
	 * @param info {"LCSLBH":"","BZDYBH":"","BZBH":"","LCBH":"","processer":"","processType":""}
	 */
	@Override
	public Map<String, Object> revoke(Map<String, String> info) throws WorkflowException {
		// The result starts as "true" and only turns "false" when a child step blocks the revoke
		// or an exception occurs.
		Map<String, Object> result = new HashMap<String, Object>();
		String workflowId = info.get("LCSLBH");
		String stepId = info.get("BZBH");
		String workflowDefineId = info.get("LCBH");
		String stepDefineId = info.get("BZDYBH");
		String processer = info.get("processer");
		String processType = info.get("processType");
		result.put("result", "true");
		try {
			// The step info is read only to check its child steps. The command below is built from
			// the ids passed in info, not from this info object.
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(null, stepId);
			boolean canContinue = true;
			// The revoke is refused as soon as any child step whose definition limits revoking
			// still has a related workflow.
			for (WorkflowStep step : stepInfo.getStep().getChildrens()) {
				if (step.getDefinition().isLimitRevoke() && WorkflowFactory.isExistRelateWorkflow(null, step.getStepId())) {
					result.put("result", "false");
					result.put("message", "尚有关联的任务未办理完,不允许撤回!");
					canContinue = false;
					break;
				}
			}

			if (canContinue) {//进行撤销操作
				WorkflowCommand command = new WorkflowCommand();
				command.setCommandType(WorkflowCommandType.REVOKE);
				command.setWorkflowId(workflowId);
				command.setWorkflowDefineId(workflowDefineId);
				command.setStepId(stepId);
				command.setStepDefineId(stepDefineId);
				command.setProcesser(processer);
				// processType must name a ProcessType constant; anything else throws and ends in
				// the generic "contact the administrator" message.
				command.setProcessType(ProcessType.valueOf(processType));
				WorkflowConsole console = WorkflowConsole.getInstance();
				console.revoke(command);
			}

			return result;
		} catch (Exception e) {
			// The exception text goes only to the log; the caller gets a fixed message.
			result.put("result", "false");
			result.put("message", "请联系系统管理员!");
			LoggerUtil.error(getClass(), "流程撤回异常:" + info, e);
		}
		return result;
	}

	/**
	 * 流程结束
	 *
	 * @param info {"opinion":"","signature":null,"stepId":""}
	 */
	@Override
	public Map<String, Object> finish(Map<String, String> info) throws WorkflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String stepId = info.get("stepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_FINISH);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			command.setOpinion(info.get("opinion"));
			command.setSignature(info.get("signature"));
			// Helpers and readers may not end the workflow. Both cases throw before any console
			// call.
			if (stepInfo.getProcessType() == ProcessType.HELPER) {
				throw new WorkflowException("协办人员,不允许结束流程");
			} else if (stepInfo.getProcessType() == ProcessType.READER) {
				throw new WorkflowException("被抄送人员,不允许结束流程");
			}
			// Single and multi master steps are prepared first. Any other process type goes
			// straight to finish with no prepare call.
			if (stepInfo.getProcessType() == ProcessType.SINGLE_MASTER) {
				console.prepareFinish(command);// 普通结束流转
			} else if (stepInfo.getProcessType() == ProcessType.MULTI_MASTER) {
				console.prepareFinish(command);// 普通结束流转
			}
			// The command still has the PREPARE_FINISH type set above when finish is called.
			console.finish(command);
			result.put("result", "true");
			return result;
		} catch (Exception e) {
			result.put("result", "false");
			LoggerUtil.error(getClass(), "流程结束异常:" + info, e);
			throw new WorkflowException("流程结束异常:" + info, e);
		}
	}



	/**
	 * 流程会签
	 *
	 * @param info {"stepId":"","nextStepDefId":"","processor":"","opinion":"","type":"0","status":"",
	 *            "acvtive_point":"","opinion_processor":"","loginUser":""}
	 */
	@Override
	public Map<String, Object> countersign(Map<String, String> info) throws WorkflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String stepId = info.get("stepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String loginUser = info.get("loginUser");
			if(!canOperate(stepInfo.getProcesser())){
				throw new WorkflowException("当前登录人为[" + loginUser + "],带流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作");
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			// 得到流转后步骤
			String nextStepDefId = info.get("nextStepDefId");
			// The chosen next step definition is handed to prepareCountersign as the childId
			// attribute, the same way transition passes a user-chosen target.
			command.setAttribute("childId", nextStepDefId);
			WorkflowTransition transition = console.prepareCountersign(command);
			if (transition == null) {
				throw new WorkflowException("无法查找与本次流转相对应的流转,请联系系统管理员...");
			}
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			// The next step's process type is read from the definition of the prepared branch that
			// leads to nextStepDefId; the processor from info becomes its master user.
			ProcessType nextProcessType = transition.findPreTraisition(nextStepDefId).getDefinition().getProcDefinition()
					.getProcessType();
			// 构建流转至下一个节点的精简会签流转信息
			WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, nextProcessType,
					info.get("processor"), null, null);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			// 设置当前步骤的多步骤会签相关参数
			command.setAttribute("COUNTERSIGN_COMMAND", "COUNTERSIGN");// 当前为会签操作
			// TYPE, STATUS, ACTIVE_POINT and OPINION_PROCESSOR are copied from info unchecked.
			// ACTIVE_POINT is read from the key "acvtive_point", spelled exactly that way.
			command.setAttribute("TYPE", info.get("type"));// 串行还是并行
			command.setAttribute("STATUS", info.get("status"));// 设置会签步骤完成时状态
			command.setAttribute("ACTIVE_POINT", info.get("acvtive_point"));// 设置当前人类型
			command.setAttribute("OPINION_PROCESSOR", info.get("opinion_processor"));

			String messageContent = info.get("messageContent");
			if (!StringUtils.isEmpty(messageContent)) {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "1");// 发短信
				command.setAttribute("MESSAGE_CONTENT", messageContent);// 短信内容
			} else {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "0");// 不发短信
			}
			command.setTransitionInfo(trans);
			// After the prepared transition runs, the countersign cache for this step is reloaded,
			// so the cache reflects the state the transition just wrote.
			command.setCommandType(WorkflowCommandType.TRANSITION);
			command.setOpinion(info.get("opinion"));
			command.setSignature(info.get("signature"));
			// 调用多人会签接口
			WorkflowConsole.getInstance().transition(transition);
			// 重建当前会签信息缓存
			CountersignCache.getInstance()
					.loadCountersignInfo(stepId);
			result.put("result", "true");
			return result;
		} catch (Exception e) {
			result.put("result", "false");
			LoggerUtil.error(getClass(), "流程会签异常:" + info, e);
			throw new WorkflowException("流程会签异常:" + info, e);
		}
	}

	// 串行会签,出错时返回异常信息,成功返回null
	@Override
	public String endorse(Map<String, String> info) throws WorkflowException {
		// Returns null on success and the exception's message on failure. Nothing is logged or
		// rethrown.
		String errorInfo = null;
		try {
			String stepId = info.get("currentStepId");
			String nextStepDefId = info.get("nextStepDefId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			// For a countersign step with no explicit target, the endorsement points back at the
			// current step's own definition.
			if (stepInfo.isCountersignStep() && StringUtils.isEmpty(nextStepDefId)) {
				nextStepDefId = stepInfo.getStepDefId();
			}
			/**
			 * 当前登录人与未来所能处理人一致可进行流转操作
			 */
			String loginUser = info.get("loginUser");
			if(!canOperate(stepInfo.getProcesser())){
				throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			// 得到配置的流转至下一步骤的步骤定义相关定义信息
			WorkflowTransition transition = console.prepareEndorse(command);
			String opinion = info.get("opinion");
			String signature = info.get("signature");
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			String masterUser = "";
			String readerUser = "";
			// Serial countersigns always finish with ACTIVE_POINT "ALL" and take no readers. Other
			// countersigns take readerUser, STATUS and active_point from info. In both cases the
			// current step's handler is recorded as OPINION_PROCESSOR.
			if (stepInfo.isSerialCountersign()) {// 只处理串行会签....
				masterUser = info.get("masterUser");
				command.setAttribute("STATUS", "FINISH");// 设置会签步骤完成时状态
				command.setAttribute("ACTIVE_POINT", "ALL");// 设置当前人类型
				command.setAttribute("OPINION_PROCESSOR", stepInfo.getProcesser());
			} else {
				masterUser = info.get("masterUser");// 流转至下一步骤的处理人
				readerUser = info.get("readerUser");// 流转并且抄送
				command.setAttribute("STATUS", info.get("status"));// 设置会签步骤完成时状态
				// This reads the key "active_point", whereas countersign reads "acvtive_point".
				command.setAttribute("ACTIVE_POINT", info.get("active_point"));// 设置当前人类型
				command.setAttribute("OPINION_PROCESSOR", stepInfo.getProcesser());
			}

			// The target is always built as MULTI_MASTER, whatever process type the next step's
			// definition has.
			WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId,
					ProcessType.MULTI_MASTER, masterUser, null, readerUser);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			// 设置当前步骤的多步骤会签相关参数
			command.setAttribute("COUNTERSIGN_COMMAND", "ENDORSE");// 当前为会签操作

			String messageContent = info.get("messageContent");
			if (!StringUtils.isEmpty(messageContent)) {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "1");// 发短信
				command.setAttribute("MESSAGE_CONTENT", messageContent);// 短信内容
			} else {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "0");// 不发短信
			}
			command.setTransitionInfo(trans);
			command.setCommandType(WorkflowCommandType.TRANSITION);
			command.setOpinion(opinion);
			command.setSignature(signature);
			// 调用多人会签接口
			WorkflowConsole.getInstance().transition(transition);

		} catch (Exception e) {
			// The error text is returned to the caller instead of being thrown.
			errorInfo = e.getMessage();
			return errorInfo;
		}
		return null;
	}

	/**
	 * @return 返回内容 流程会签回退
	 *
	 * @param info
	 *            {"stepId":"","opinion":"","loginUser":"",
	 *            "updateCountersignOpinion":"true","countersignOpinion":""}
	 *
	 */
	@Override
	public Map<String, Object> feedback(Map<String, String> info) throws WorkflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String stepId = info.get("stepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			/**
			 * 当前登录人与未来所能处理人一致可进行返回操作
			 */
			String loginUser = info.get("loginUser");
			if(!canOperate(stepInfo.getProcesser())){
				throw new WorkflowException("当前登录人为[" + loginUser + "],带返回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行返回操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			String opinion = info.get("opinion");
			// The opinion is set only when non-empty, so an empty value does not overwrite
			// whatever the command already holds.
			if (!StringUtils.isEmpty(opinion)) {
				command.setOpinion(opinion);
			}
			// 是否是更新当前会签意见
			boolean updateCountersignOpinion = "true".equals(info.get("updateCountersignOpinion"));
			if (updateCountersignOpinion) {
				command.setAttribute("COUNTERSIGN_OPINION", info.get("countersignOpinion"));
			}

			WorkflowConsole console = WorkflowConsole.getInstance();
			// prepareTransition must run before autoTransition on the same command; the console
			// decides the feedback target itself, and no transition info is supplied here.
			console.prepareTransition(command);
			// 多步骤会签回退
			console.autoTransition(command);
			// The cache is rebuilt for the first step of the countersign trace rather than the
			// current step, and only when the opinion was updated.
			if (updateCountersignOpinion) {
				// 重建当前会签信息缓存
				CountersignCache.getInstance()
						.loadCountersignInfo(stepInfo.getStep().getCountersignStepTrace().getFirst());
			}
			result.put("result", "true");
			return result;
		} catch (Exception e) {
			result.put("result", "false");
			LoggerUtil.error(getClass(), "流程会签回退异常:" + info, e);
			throw new WorkflowException("流程会签回退异常:" + info, e);
		}
	}

	/**
	 * @return 返回内容 流程会办
	 *
	 * @param info
	 *            {"isCollect": "true", "opinion": "test", "stepId": "",
	 *            "nextStepDefId": "","masterUser": "","helperUser": "","readerUser": ""}
	 *
	 */
	@Override
	public Map<String, Object> jointProcess(Map<String, String> info) throws WorkflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			// 当前步骤
			String stepId = info.get("stepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			/**
			 * 当前登录人与未来所能处理人一致可进行流转操作
			 */
			String loginUser = info.get("loginUser");
			if (!canOperate(stepInfo.getProcesser())) {
				throw new WorkflowException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			// 得到本次流转需要配置的紧邻的下一个步骤
			String nextStepDefId = info.get("nextStepDefId");
			// The childId attribute is set only when a next step is given. nextStepDefId is still
			// used below to look up the branch's process type.
			if (!StringUtils.isEmpty(nextStepDefId)) {
				command.setAttribute("childId", nextStepDefId);
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			// 获取流转信息
			WorkflowTransition transition = console.prepareJointProcess(command);
			if (transition == null) {
				throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系管理员");
			}
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();

			// The looked-up process type comes from the definition of the prepared branch that
			// leads to nextStepDefId.
			ProcessType nextProcessType = transition.findPreTraisition(nextStepDefId).getDefinition().getProcDefinition()
					.getProcessType();
			String masterUser = info.get("masterUser");// 主办人
			String helperUser = info.get("helperUser");// 协办人
			String readerUser = info.get("readerUser");// 抄送人
			// 构建下级步骤的精简流转信息
			WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId, nextProcessType,
					masterUser, helperUser, readerUser);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			// 设置当前步骤的会办相关参数
			command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS");// 当前为会办操作
			// IS_COLLECT and OPINION_PROCESSOR are taken straight from info; OPINION_PROCESSOR
			// comes from the key "opinion_processor".
			command.setAttribute("IS_COLLECT", info.get("isCollect"));// 是否合并办理反馈
			command.setAttribute("OPINION_PROCESSOR", info.get("opinion_processor"));

			String messageContent = info.get("messageContent");
			if (!StringUtils.isEmpty(messageContent)) {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "1");// 发短信
				command.setAttribute("MESSAGE_CONTENT", messageContent);// 短信内容
			} else {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "0");// 不发短信
			}
			command.setTransitionInfo(trans);
			command.setCommandType(WorkflowCommandType.TRANSITION);
			command.setOpinion(info.get("opinion"));
			// 调用本次流转的方法
			WorkflowConsole.getInstance().transition(transition);
			result.put("result", "true");
			return result;
		} catch (Exception e) {
			result.put("result", "false");
			LoggerUtil.error(getClass(), "流程会办异常:" + info, e);
			throw new WorkflowException("流程会办异常:" + info, e);
		}
	}

	/**
	 * @return 返回内容 流程会办回退
	 *
	 * @param info
	 *            {"masterUser":"","opinion":"","stepId":"","loginUser":""}
	 */
	@Override
	public Map<String, Object> jointProcessFeedback(Map<String, String> info) throws WorkflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String stepId = info.get("stepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			/**
			 * 当前登录人与未来所能处理人一致可进行返回操作
			 */
			String loginUser = info.get("loginUser");
			if (!canOperate(stepInfo.getProcesser())) {
				throw new WorkflowException("当前登录人为[" + loginUser + "],待返回步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行返回操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			String opinion = info.get("opinion");
			// A non-empty opinion is stored twice: as the command opinion and as the
			// JOINT_PROCESS_OPINION attribute.
			if (!StringUtils.isEmpty(opinion)) {
				command.setOpinion(opinion);
				command.setAttribute("JOINT_PROCESS_OPINION", opinion);
			}
			// The masterUser value from info names the user whose opinion is being fed back; it is
			// not a next-step handler.
			String feedbackUserId = info.get("masterUser");
			command.setAttribute("OPINION_PROCESSOR", feedbackUserId);
			// 获取流转信息,流转
			WorkflowConsole console = WorkflowConsole.getInstance();
			// prepareTransition must run before autoTransition on the same command, as in
			// feedback.
			console.prepareTransition(command);
			console.autoTransition(command);
			result.put("result", "true");
			return result;
		} catch (Exception e) {
			result.put("result", "false");
			LoggerUtil.error(getClass(), "流程会办回退异常:" + info, e);
			throw new WorkflowException("流程会办回退异常:" + info, e);
		}

	}

	@Override
	public String jointProcessTransition(Map<String, String> info) throws WorkflowException {
		// Same contract as endorse: null on success, the exception message on failure.
		String errorInfo = null;
		try {
			String stepId = info.get("currentStepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			String loginUser = info.get("loginUser");
			if (!canOperate(stepInfo.getProcesser())) {
				throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			// 得到配置的流转至下一步骤的步骤定义相关定义信息
			WorkflowTransition transition = console.prepareJointProcessTransition(command);
			if (transition == null) {
				throw new WorkflowException("无法查找与本次流转相对应的流转信息,请联系系统管理员...");
			}
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			String masterUser = info.get("masterUser");// 主办人
			String helperUser = info.get("helperUser");// 协办人
			String readerUser = info.get("readerUser");// 抄送人
			/**
			 * 全局会办流转，则获取当前的步骤定义id
			 */
			String nextStepDefId = info.get("nextStepDefId");
			// For a joint-process step with no explicit target, the transition points back at the
			// current step's own definition.
			if (stepInfo.isJointProcessStep() && StringUtils.isEmpty(nextStepDefId)) {
				nextStepDefId = stepInfo.getStepDefId();
			}
			// The target is always MULTI_MASTER, with master, helper and reader users taken from
			// info.
			WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(nextStepDefId,
					ProcessType.MULTI_MASTER, masterUser, helperUser, readerUser);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			// 设置当前步骤的会办流转相关参数
			command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS_TRANSITION");// 当前为会办流转操作
			command.setAttribute("OPINION_PROCESSOR", stepInfo.getProcesser());

			String messageContent = info.get("messageContent");
			if (!StringUtils.isEmpty(messageContent)) {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "1");// 发短信
				command.setAttribute("MESSAGE_CONTENT", messageContent);// 短信内容
			} else {
				command.setAttribute("IS_SEND_SHORTMESSAGE", "0");// 不发短信
			}
			command.setTransitionInfo(trans);
			command.setCommandType(WorkflowCommandType.TRANSITION);
			String opinion = info.get("opinion");
			command.setOpinion(opinion);
			String signature = info.get("signature");
			command.setSignature(signature);
			WorkflowConsole.getInstance().transition(transition);
		} catch (Exception e) {
			errorInfo = e.getMessage();
			return errorInfo;
		}
		return null;
	}

	/**
	 * @return 返回内容 流程自动流转
	 *
	 * @param info
	 *            {"stepId": "" ,"opinion": "","selectStepId":
	 *            "","selectStepState": "","loginUser": ""}
	 *
	 */
	@Override
	public Map<String, Object> autoTransition(Map<String, String> info) throws WorkflowException {
		// "result" ends up as "true" on success or as the exception's message on failure.
		String message = "true";
		try {
			String stepId = info.get("stepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			/**
			 * 当前登录人与未来所能处理人一致可进行流转操作
			 */
			String loginUser = info.get("loginUser");
			if (!canOperate(stepInfo.getProcesser())) {
				throw new WorkflowException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			String opinion = info.get("opinion");
			if (!StringUtils.isEmpty(opinion)) {
				command.setOpinion(opinion);
			}
			// SELECT_STEP_ID and SELECT_STEP_STATE are attached only when non-empty and are read
			// by the console's auto transition.
			String selectStepId = info.get("selectStepId");
			if (!StringUtils.isEmpty(selectStepId)) {
				command.setAttribute("SELECT_STEP_ID", selectStepId);
			}
			String selectStepState = info.get("selectStepState");
			if (!StringUtils.isEmpty(selectStepState)) {
				command.setAttribute("SELECT_STEP_STATE", selectStepState);
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			console.prepareTransition(command);
			console.autoTransition(command);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "流程自动流转异常:" + info, e);
			// The exception is logged and its message returned instead of thrown.
			message = e.getMessage();
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("result", message);
		return result;
	}

	/**
	 * 查询流程未结束动作和附件
	 *
	 * @param info BZBH为步骤编号
	 *
	 * @return 包含actions和attachments的Map
	 *        actions为List<DynaBean>
	 *        attachments为List<String>
	 * @throws Exception 异常
	 */
	@Override
	public Map<String, Object> queryUnfinishedActionAndAttachment(Map<String, String> info) throws Exception {
		try {
			Map<String, Object> result = new HashMap<String, Object>();
			String stepId = info.get("BZBH");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			// Both lists are computed from the workflow and step objects held in the looked-up
			// step info.
			List<DynaBean> actions = WorkflowUtils.queryUnfinishedActions(stepInfo.getWorkflow(), stepInfo.getStep());
			List<String> attachments = WorkflowUtils.queryUnfinishedAttachments(stepInfo.getWorkflow(),
					stepInfo.getStep());
			Map<String, Object> map = new HashMap<String, Object>();
			// Empty lists are left out, so an action-free, attachment-free step gives a map with
			// neither key.
			if (CollectionUtils.isNotEmpty(actions)) {
				map.put("actions", actions);
			}
			if (CollectionUtils.isNotEmpty(attachments)) {
				map.put("attachments", attachments);
			}
			// The map is serialized to JSON text and parsed back, so the caller gets the
			// structures JsonHelper builds from that text rather than the DynaBean objects
			// themselves.
			result = JsonHelper.jsonString2Map(JSONObject.fromObject(map).toString());
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "查询流程未结束动作和附件异常:" + info, e);
			throw new WorkflowException("查询流程未结束动作和附件异常:" + info, e);
		}
	}

	/**
	 * 删除流程附件
	 *
	 *
	 * @throws WorkflowException 异常
	 */
	@Override
	public Map<String, Object> delAttachment(Map<String, String> info) throws WorkflowException {

		// With an empty BH nothing is done, and the returned map has no "result" key at all. When
		// set, "result" is a Boolean here, not the strings used elsewhere.
		Map<String, Object> result = new HashMap<String, Object>();
		String workflowAttachmentBh = info.get("BH");
		if (StringUtils.isNotEmpty(workflowAttachmentBh)) {
			IWorkflowHandlerAdapter workflowHandlerAdapter = new WorkflowHandlerAdapter();
			FormBeanDAO dao = new FormBeanDAO();
			Connection conn = dao.getConnection();
			try {
				conn.setAutoCommit(false);
				IWorkflowAttachmentHandler workflowAttachmentHandler = workflowHandlerAdapter
						.getWorkflowAttachmentHandler();
				// The attachment record is read before its row is deleted, because its stored path
				// is needed to remove the file afterwards.
				WorkflowAttachment workflowAttachment = workflowAttachmentHandler
						.selectWorkflowAttachments(workflowAttachmentBh);
				// 删除数据库记录
				Map<String, String> map = new HashMap<String, String>();
				map.put("BH", workflowAttachmentBh);
				// The row is removed from T_WORKFLOW_BZFJ by its BH key.
				dao.delete(conn, "T_WORKFLOW_BZFJ", map);
				conn.commit();
				// The file is deleted only after the commit, under the web application's real root
				// path. If the row deletion fails, the file is left in place.
				FileUtils.deleteFile(SystemListener.getSysApplication().getRealPath("")
						+ File.separator + FileUtils.controlPath(workflowAttachment.getAttachmentPath()));
				result.put("result", true);
			} catch (Exception e) {
				// Errors are logged and reported as false; the connection is rolled back and then
				// closed in finally.
				result.put("result", false);
				JdbcDAO.rollback(conn);
				LoggerUtil.error(getClass(), "删除流程附件异常:" + info, e);
			} finally {
				CloseUtils.close(conn);
			}
		}

		return result;
	}


	@Override
	public Map<String, Object> canRevoke(Map<String, Object> info) throws WorkflowException {
		try {
			// 不符合情况
			// 1. SFYXCH是0，不允许撤回。
			// 2. SFDQBZ是0，说明尚未办理完成，不需要撤回。
			// 3. ZBZSFLZ是0，说明下一个办理人已经流转，不允许撤回。
			Map<String, Object> result = new HashMap<String, Object>();
			// "yes" with an empty message is also what is returned when none of the checks below
			// apply.
			result.put("result", "yes");
			result.put("message", "");

			// canInfo must supply SFYXCH, SFDQBZ and ZBZSFLZ as whole numbers; a missing or
			// non-numeric value throws and is wrapped below.
			Map<String, Object> canInfo = workflowInnerDao.canInfo(info);
			BigDecimal sfyxch = BigDecimal.valueOf(Long.parseLong(canInfo.get("SFYXCH").toString()));
			BigDecimal sfdqbz = BigDecimal.valueOf(Long.parseLong(canInfo.get("SFDQBZ").toString()));
			BigDecimal zbzsflz = BigDecimal.valueOf(Long.parseLong(canInfo.get("ZBZSFLZ").toString()));

			//系统3个参数都为1时，则判断是否在签收之后撤销。
			if (sfyxch.add(sfdqbz).add(zbzsflz).equals(BigDecimal.valueOf(3L))) {
				//逻辑：当前步骤是否启用了签收，如果启用了签收，则判断签收人员是否为业务办理人，如果是，则不能撤销，否则不限制其他用户撤销
				String lcbh = info.get("LCBH")==null?"":info.get("LCBH").toString();
				String lcslbh = info.get("LCSLBH")==null?"":info.get("LCSLBH").toString();
				String bzdybh = info.get("BZDYBH")==null?"":info.get("BZDYBH").toString();
				// lcbh, lcslbh and bzdybh default to "" when absent from info.
				if(bzsfQs(lcbh,bzdybh)){
					// The sign-in check is made against the instance's current step number, which
					// getQqBzdybh turns into "" when none is found.
					String dqbzbh = getQqBzdybh(lcslbh);//当前办理步骤
					String loginUser = info.get("loginUser")==null?"":info.get("loginUser").toString();
					// A sign-in row for the logged-in user on the current step blocks the revoke;
					// otherwise it is allowed.
					if(usersfQs(lcslbh,lcbh,dqbzbh,loginUser)){
						result.put("result", "no");
						result.put("message", "不允许撤回，已签收!");
						return result;
					}else{
						result.put("result", "yes");
						result.put("message", "success");
						return result;
					}
				}else{
					//如果没有启用签收，允许撤回
					result.put("result", "yes");
					result.put("message", "success");
					return result;
				}
			} else if (sfyxch == BigDecimal.valueOf(0L)) {
				// Reached only when the flags do not add up to 3. The checks run in order, so with
				// SFYXCH 0 that message wins even if the other flags are also 0.
				result.put("result", "no");
				result.put("message", "不允许撤回!");
				return result;
			} else if (sfdqbz == BigDecimal.valueOf(0L)) {
				result.put("result", "no");
				result.put("message", "尚未办理完成，不需要撤回!");
				return result;
			} else if (zbzsflz == BigDecimal.valueOf(0L)) {
				result.put("result", "no");
				result.put("message", "下一办理人已经流转，不允许撤回!");
				return result;
			}
			// Falls through with "yes" and an empty message when no branch returned earlier.
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "检查流程是否可以撤回异常:" + info, e);
			throw new WorkflowException("检查流程是否可以撤回异常:" + info, e);
		}
	}

	/**
	 * 流程单步结束
	 * @param info {"currentStepId":"","opinion":"","signature":"","loginUser":""}
	 */
	@Override
	public Map<String, Object> singleFinish(Map<String, String> info) throws WorkflowException {
		try {
			// 当前步骤
			String stepId = info.get("currentStepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			/**
			 * 当前登录人与未来所能处理人一致可进行流转操作
			 */
			String loginUser = info.get("loginUser");
			if (!canOperate(stepInfo.getProcesser())) {
				throw new PlatformException("当前登录人为[" + loginUser + "],待流转步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行流转操作!");
			}
			WorkflowCommand command = new WorkflowCommand();
			// SINGLE_FINISH goes straight to the console with no prepare call, unlike finish.
			command.setCommandType(WorkflowCommandType.SINGLE_FINISH);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());
			String opinion = info.get("opinion");
			command.setOpinion(opinion);
			String signature = info.get("signature");
			command.setSignature(signature);
			WorkflowConsole console = WorkflowConsole.getInstance();
			// 调用本次流转的方法
			console.singleFinish(command);
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("result", "true");
			return result;
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "流程单步结束异常:" + info, e);
			throw new WorkflowException("流程单步结束异常:" + info, e);
		}

	}

	/**
	 * 流程转办流转
	 *
	 * @throws WorkflowException 异常
	 */
	@Override
	public Map<String, Object> turnDeal(Map<String, String> info) throws WorkflowException {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			// 当前步骤
			String stepId = info.get("currentStepId");
			WorkflowStepInfo stepInfo = WorkflowFactory.getWorkflowStepInfo(stepId);
			/**
			 * 当前登录人与未来所能处理人一致可进行转办操作
			 */
			String loginUser = info.get("loginUser");
			if (!canOperate(stepInfo.getProcesser())) {
				throw new PlatformException(
						"当前登录人为[" + loginUser + "],待转办步骤的处理人为[" + stepInfo.getProcesser() + "],非流程处理人不允许进行转办操作!");
			}
			WorkflowConsole console = WorkflowConsole.getInstance();
			WorkflowCommand command = new WorkflowCommand();
			command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
			command.setWorkflowId(stepInfo.getWorkflowId());
			command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
			command.setStepId(stepId);
			command.setStepDefineId(stepInfo.getStepDefId());
			command.setProcesser(stepInfo.getProcesser());
			command.setProcessType(stepInfo.getProcessType());

			// Prepares a transition that stays on the current step so the step can move to a new
			// handler; a null connection is passed.
			WorkflowTransition transition = console.prepareTurnDealTransition(null, command);
			if (transition == null) {
				throw new WorkflowException("无法查找与本次转办相对应的转办信息,请联系系统管理员...");
			}
			List<WorkflowTransitionInfo> trans = new ArrayList<WorkflowTransitionInfo>();
			// userId becomes the master user, built against the current step's own definition and
			// process type.
			String sprocessers = info.get("userId");// 主办人
			// 构建当前步骤的流转信息
			WorkflowTransitionInfo transInfo = WorkflowUtils.buildTransitionInfo(stepInfo.getStepDefId(),
					stepInfo.getProcessType(), sprocessers, null, null);
			if (transInfo != null) {
				trans.add(transInfo);
			}
			command.setTransitionInfo(trans);
			String opinion = info.get("opinion");
			command.setOpinion(opinion);
			// The command switches to TRANSITION and is marked with TURN_DEAL before the prepared
			// transition runs.
			command.setCommandType(WorkflowCommandType.TRANSITION);
			// 设置当前步骤的转办流转参数
			command.setAttribute("TURN_DEAL", "TURN_DEAL");// 当前为转办流转操作
			WorkflowConsole.getInstance().transition(transition);
			result.put("result", "true");
			return result;
		} catch (Exception e) {
			result.put("result", "false");
			LoggerUtil.error(getClass(), "流程抄送签收异常:" + info, e);
			throw new WorkflowException("流程抄送签收异常:" + info, e);
		}
	}

	/**
	 * 步骤是否启用签收
	 * @param lcbh 流程编号
	 * @param bzdybh 步骤定义编号
	 */
	private boolean bzsfQs(String lcbh,String bzdybh) {
		boolean result = false;
		// Sign-in is treated as enabled unless platform.workflow.bz.qssz is set to something other
		// than "true"; when disabled, no query is made and the result is false.
		String workflowBzQsszFlag = Configuration.getProperty("platform.workflow.bz.qssz", "true");
		if (null != workflowBzQsszFlag && "true".equals(workflowBzQsszFlag)) {
			Map<String, Object> searchInfo = new HashMap<String, Object>();
			searchInfo.put("LCBH", lcbh);
			searchInfo.put("BZDYBH", bzdybh);
			// The BZDYBH value is passed through SQLUtils.fillLike before querying.
			SQLUtils.fillLike(searchInfo, "BZDYBH");
			String xh = workflowInnerDao.bzsfQs(searchInfo);
			// Any non-null value from the query means a sign-in configuration exists for the step.
			if (null != xh) {
				//能够查询到签收数据
				result = true;
			}
		}
		return result;
	}

	/**
	 * 当前用户是否签收
	 * @param lcslbh 流程实例编号
	 * @param lcbh 流程编号
	 * @param bzdybh 步骤编号
	 * @param loginUser 登录用户
	 */
	private boolean usersfQs(String lcslbh,String lcbh,String bzdybh,String loginUser) {
		boolean result = false;
		Map<String, Object> searchInfo = new HashMap<String, Object>();
		searchInfo.put("LCSLBH", lcslbh);
		searchInfo.put("LCBH", lcbh);
		// The step number passed in goes under the BZBH key, and CJR restricts the match to rows
		// for loginUser.
		searchInfo.put("BZBH", bzdybh);
		searchInfo.put("CJR", loginUser);
		String xh = workflowInnerDao.usersfQs(searchInfo);
		if (null != xh) {
			//能够查询到签收数据
			result = true;
		}
		return result;
	}

	/**
	 * Returns the current step number of the workflow instance, or "" when the DAO finds none.
	 */
	private String  getQqBzdybh(String lcslbh){
		String result = workflowInnerDao.getQqBzdybh(lcslbh);
		return result==null?"":result;
	}

	/**构建并发送流程消息*/
	private void sendMessage(List<WorkflowStep> stepList) {
		// An empty list sends nothing.
		if (CollectionUtils.isEmpty(stepList)) {
			return;
		}
		// One MessageVO is reused for all steps. Type, content and sender stay fixed, while title
		// and link are overwritten for each step before it is sent.
		MessageVO messageVO = new MessageVO();
		messageVO.setXxlx(MESSAGE_TYPE);
		messageVO.setXxnr(MESSAGE_CONTENT);
		// The sender is the user performing the action, not the step's owner.
		messageVO.setFsyhid(getCurrUser().getYhid());
		for (WorkflowStep step : stepList) {
			String stepId = step.getStepId();
			// Each new step's workflow is loaded again; its business name becomes the message
			// title.
			IWorkflow flow = WorkflowFactory.loadWorkflow(WorkflowFactory.getWorkflowStepInfo(stepId).getWorkflowId());
			messageVO.setXxbt(flow.getBusiness().getDwmc());
			// For example, with flow type "T1" and step "ST01", the link ends in
			// "?lclxbh=T1&bzbh=ST01", which opens that step's handling page.
			String lclxbh = flow.getWorkflowDefinition().getFlowType();// 流程类型
			// 流转后进入流程办理界面
			messageVO.setLj(
					"/platform/workflow/workbench/workbenchcontroller/underwaymainv4?lclxbh=" + lclxbh + "&bzbh=" + stepId);
			// Each message goes to the new step's handler.
			MessageSendHelper.sendMessage(step.getProcesser(), messageVO);
		}
	}

	/**
	 * 判断当前登录用户是否可以进行流程处理操作
	 * @param stepProcesser {String} 未来步骤操作人
	 */
	private boolean canOperate(String stepProcesser) {
		// Builds the set of user ids the current user may act for: themself plus every user with
		// an active delegation to them.
		String loginUser = getCurrUser().getYhid();
		//检查是否有人委托当前登录人操作
		Map<String, Object> param = new HashMap<>();
		param.put("BWTYHID", loginUser);
		// Only delegations flagged active ('1') and valid for today are matched.
		param.put("SFYX", '1');
		// Today's date cut to the start of the day is passed as TODAY for the delegation query.
		param.put("TODAY", DateUtils.truncate(new Date(), Calendar.DAY_OF_MONTH));
		List<Map<String, Object>> entrustments = userService.findUserEntrustment(param);
		// Each matching delegation contributes the delegating user's id from WTYHID.
		List<String> list = entrustments.stream().map(entrustment -> MapUtils.getString(entrustment, "WTYHID")).collect(Collectors.toList());
		list.add(loginUser);
		// For example, if user A delegated to logged-in user B, the list is [A, B], and a step
		// whose handler is A can be handled by B.
		return list.contains(stepProcesser);
	}
}
