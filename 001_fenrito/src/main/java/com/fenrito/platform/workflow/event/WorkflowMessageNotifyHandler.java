/*
 * Sends workflow notification messages when tasks are created, sent back, revoked or finished, and
 * when a step or a whole workflow is close to or past its deadline. The four synchronized notify
 * methods store their inputs and a flag in fields. invoke() then copies those fields and starts a
 * thread that calls dispatch, which picks the matching run* method. The run* methods build the
 * text from the step definition's notify settings. The timeout and advance methods run on the
 * caller's thread. All paths end in the senderContent overloads, which add default recipients,
 * sender name and content before WorkflowMessageSender sends.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowMessageNotify;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.TaskNotifyDefinition;
import com.fenrito.platform.workflow.definition.WorkflowMessage;
import com.fenrito.platform.workflow.definition.WorkflowMessageType;
import com.fenrito.platform.workflow.definition.WorkflowState;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An instance keeps the inputs of its latest notify call in fields; run() reads those fields
 * directly, while invoke() hands a copy of them to each new thread.
 */
public class WorkflowMessageNotifyHandler implements IWorkflowMessageNotify, Runnable {

	private Logger log = Logger.getLogger(WorkflowMessageNotifyHandler.class);

	private WorkflowTransPersInfo wtpInfo;

	private IWorkflowDefinition workflowDefinition;

	private WorkflowStep currentworkflowStep;

	/**
	 * Selects the run* method in dispatch; only "NEW", "REVOKE" and "FINISH" are matched, so
	 * "BACK" and any other non-empty value go to runSendBackNotify.
	 */
	private String runFlag = null;

	private IWorkflow workflow;

	@Override
	public synchronized void newTaskNotify(WorkflowTransPersInfo wtpInfo, IWorkflowDefinition workflowDefinition) {
		// Fields must be assigned before invoke(), which hands them to the new thread.
		// Thread.start makes these writes visible to that thread.
		this.wtpInfo = wtpInfo;
		this.workflowDefinition = workflowDefinition;
		runFlag = "NEW";
		invoke();
	}

	@Override
	public synchronized void sendBackNotify(WorkflowStep workflowStep) {
		// Only the step is replaced here; wtpInfo, workflowDefinition and workflow keep earlier
		// values, and the BACK branch reads only the step.
		currentworkflowStep = workflowStep;
		runFlag = "BACK";
		invoke();
	}

	@Override
	public synchronized void revokeNotify(WorkflowTransPersInfo wtpInfo, IWorkflowDefinition workflowDefinition) {
		this.wtpInfo = wtpInfo;
		this.workflowDefinition = workflowDefinition;
		runFlag = "REVOKE";
		invoke();
	}

	@Override
	public synchronized void finishNotify(IWorkflow workflow, WorkflowStep workflowStep) {
		// currentworkflowStep supplies the finish reason and the fallback recipient; workflow
		// supplies the start-step processors.
		this.workflow = workflow;
		currentworkflowStep = workflowStep;
		runFlag = "FINISH";
		invoke();
	}

	public void runNewTaskNotify(WorkflowTransPersInfo wtpInfo, IWorkflowDefinition workflowDefinition) {
		// Only next steps in Underway state are notified. Each step's definition is looked up and
		// attached first, because the following lines read it from the step. The sender name comes
		// from the processor of wtpInfo.getCurrent().
		List<WorkflowStep> workflowSteps = wtpInfo.getNexts();
		if (!BeanUtils.emptyCollection(workflowSteps)) {
			for (WorkflowStep workflowStep : workflowSteps) {
				if (workflowStep.getState() != WorkflowStepState.Underway)
					continue;
				workflowStep.setDefinition(workflowDefinition.findStepDefinition(workflowStep.getStepDefId()));
				if (workflowStep.getDefinition().isTaskNotify()) {
					TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getTaskNotifyDefinition();
					String handlerMessage = "流转处理意见:" + wtpInfo.getCurrent().getDescription();
					String content = taskNotity.getContent() + "[" + handlerMessage + "]";
					log.info("执行新任务提醒：" + workflowStep.getStepId());
					senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage, null, content, wtpInfo.getCurrent());
				}
			}
		}
	}

	public void runSendBackNotify(WorkflowStep currentworkflowStep) {
		// Parent steps are not given a definition here, so each parent must already carry one. The
		// sent-back step is both the source of the reason text and the sender.
		List<WorkflowStep> workflowSteps = currentworkflowStep.getParents();
		if (!BeanUtils.emptyCollection(workflowSteps)) {
			for (WorkflowStep workflowStep : workflowSteps) {
				if (workflowStep.getDefinition().isBackedNotify()) {
					TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getBackedNotifyDefinition();
					String backReason = "退回原因:" + currentworkflowStep.getDescription();
					String content = taskNotity.getContent() + "[" + backReason + "]";
					log.info("执行退回提醒：" + workflowStep.getStepId());
					senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage, null, content, currentworkflowStep);
				}
			}
		}
	}

	public void runRevokeNotify(WorkflowTransPersInfo wtpInfo, IWorkflowDefinition workflowDefinition) {
		// No state filter is applied, so every next step with revoke notify enabled is notified,
		// and the text is the bare template with no added reason.
		List<WorkflowStep> workflowSteps = wtpInfo.getNexts();
		if (!BeanUtils.emptyCollection(workflowSteps)) {
			for (WorkflowStep workflowStep : workflowSteps) {
				workflowStep.setDefinition(workflowDefinition.findStepDefinition(workflowStep.getStepDefId()));
				if (workflowStep.getDefinition().isRevokeNotify()) {
					TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getRevokeNotifyDefinition();
					String content = taskNotity.getContent();
					log.info("撤回提醒：" + workflowStep.getStepId());
					senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage, null, content, wtpInfo.getCurrent());
				}
			}
		}
	}

	/**
	 * The finish reason is taken from the step passed in.
	 */
	public void runFinishNotify(IWorkflow workflow, WorkflowStep workflowStep) {
		if (workflowStep.getDefinition().isFinishNotify()) {
			TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getFinishNotifyDefinition();
			String finishReason = "结束原因:" + workflowStep.getDescription();
			String content = taskNotity.getContent() + "[" + finishReason + "]";
			log.info("执行结束提醒：" + workflowStep.getStepId());
			// Recipients are the processors of steps without parents. If no step qualifies, the
			// list is empty and the final senderContent falls back to workflowStep's processor.
			List<WorkflowStep> steps = workflow.getWorkflowSteps();
			List<String> users = new ArrayList<String>();
			for (WorkflowStep step : steps) {
				if (!step.hasParents()) {
					users.add(step.getProcesser());
				}
			}
			senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage, users, content, workflowStep);
		}
	}

	/**
	 * 超时提醒
	 */
	@Override
	public void timeoutTaskNotify(String workflowId, String workflowStepId) {
		// Returns quietly on an empty id or an unknown workflow. A message is sent only while the
		// step is Underway; no users are passed, so it goes to the step processor and the sender
		// name comes from the ActionHelper.
		if (!StringUtils.isEmpty(workflowId)) {
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
			if (workflow != null && !StringUtils.isEmpty(workflowStepId)) {
				WorkflowStep workflowStep = workflow.loadWorkflowStep(null, workflowStepId);
				IWorkflowStepDefinition workflowStepDefinition = workflowStep.getDefinition();
				if (workflowStepDefinition.isTimeoutNotify() && workflowStep.getState() == WorkflowStepState.Underway) {
					TaskNotifyDefinition taskNotity = workflowStepDefinition.getTimeoutNotifyDefinition();
					log.info("执行超时提醒：" + workflowStep.getStepId());
					senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage);
				}
			}
		}
	}

	/**
	 * 提前提醒
	 */
	@Override
	public void advanceTaskNotify(String workflowId, String workflowStepId) {
		if (!StringUtils.isEmpty(workflowId)) {
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
			if (workflow != null && !StringUtils.isEmpty(workflowStepId)) {
				WorkflowStep workflowStep = workflow.loadWorkflowStep(null, workflowStepId);
				IWorkflowStepDefinition workflowStepDefinition = workflowStep.getDefinition();
				// Unlike the timeout check, this tests isCurrentStep() rather than the Underway
				// state, and it sends an OvertimeMessage.
				if (workflowStepDefinition.isAdvanceNotify() && workflowStep.isCurrentStep()) {
					TaskNotifyDefinition taskNotity = workflowStepDefinition.getAdvanceNotifyDefinition();
					log.info("执行提前提醒：" + workflowStep.getStepId());
					senderContent(taskNotity, workflowStep, WorkflowMessageType.OvertimeMessage);
				}
			}
		}

	}

	/**
	 * 流程级提前提醒，未配置时默认发送给当前环节处理人
	 */
	@Override
	public void advanceTaskNotify(String workflowId) {
		if (!StringUtils.isEmpty(workflowId)) {
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId, true);
			if (workflow == null)
				return;
			IWorkflowDefinition workflowDefinition = workflow.getWorkflowDefinition();
			// The definition is read before the enabled check. When it is null, a default is built
			// that sends only an MQ message to CURRENT_USERS, using the configured text or the
			// built-in fallback.
			TaskNotifyDefinition taskNotity = workflowDefinition.getAdvanceNotifyDefinition();

			if (workflowDefinition.isAdvanceNotify() && WorkflowState.Finished != workflow.getWorkflowInfo().getWorkflowState()) {
				if (taskNotity == null) {
					taskNotity = new TaskNotifyDefinition();
					String defaultTznr = Configuration.getProperty("workflow.default.advance.tznr", "您【W_MC】任务中【B_DWMC】的到期时间为【W_RWQX】,请尽快处理！");
					taskNotity.setSendMQMessage(true);
					taskNotity.setContent(defaultTznr);
					taskNotity.setUserType("CURRENT_USERS");
				}
				// Recipients are resolved before checking for current steps. The first current
				// step is used for placeholder parsing, and with no current steps nothing is sent.
				List<String> users = parseMessageAccpeters(workflow, taskNotity);
				List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
				if (!BeanUtils.emptyCollection(workflowSteps)) {
					senderContent(taskNotity, workflowSteps.get(0), WorkflowMessageType.OvertimeMessage, users);
				}
			}
		}
	}

	/**
	 * 流程级超时提醒，未配置时默认发送给当前环节处理人
	 */
	@Override
	public void timeoutTaskNotify(String workflowId) {
		if (!StringUtils.isEmpty(workflowId)) {
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId, true);
			if (workflow == null)
				return;
			IWorkflowDefinition workflowDefinition = workflow.getWorkflowDefinition();
			// Same flow as the workflow-level advance notice but with the timeout settings; a
			// workflow in Finished state gets no message.
			TaskNotifyDefinition taskNotity = workflowDefinition.getTimeoutNotifyDefinition();
			if (workflowDefinition.isTimeoutNotify() && WorkflowState.Finished != workflow.getWorkflowInfo().getWorkflowState()) {
				if (taskNotity == null) {
					taskNotity = new TaskNotifyDefinition();
					String defaultTznr = Configuration.getProperty("workflow.default.timeout.tznr",
							"您【W_MC】任务中【B_DWMC】的到期时间为【W_RWQX】现已超期,请尽快处理！");
					taskNotity.setSendMQMessage(true);
					taskNotity.setContent(defaultTznr);
					taskNotity.setUserType("CURRENT_USERS");
				}
				List<String> users = parseMessageAccpeters(workflow, taskNotity);
				List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
				if (!BeanUtils.emptyCollection(workflowSteps)) {
					senderContent(taskNotity, workflowSteps.get(0), WorkflowMessageType.OvertimeMessage, users);
				}
			}
		}
	}

	/**
	 * Resolves recipients from the user type. CURRENT_USERS takes the processors of all current
	 * steps. DEFINITION_USERS splits userInfo on "#" only when "#" occurs after index 0, so "a#b"
	 * gives [a, b] and "#a" stays the single entry "#a". PARAM_USERS parses userInfo against the
	 * first current step. An unknown type returns an empty list, which makes senderContent fall
	 * back to the step processor.
	 */
	protected List<String> parseMessageAccpeters(IWorkflow workflow, TaskNotifyDefinition taskNotity) {
		List<String> users = new ArrayList<String>();
		if ("CURRENT_USERS".equals(taskNotity.getUserType())) {
			List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
			for (WorkflowStep step : workflowSteps) {
				users.add(step.getProcesser());
			}
		} else if ("DEFINITION_USERS".equals(taskNotity.getUserType())) {
			if (!StringUtils.isEmpty(taskNotity.getUserInfo())) {
				if (taskNotity.getUserInfo().indexOf("#") > 0) {
					String[] userStr = taskNotity.getUserInfo().split("#");
					// Arrays.asList returns a fixed-size list, which replaces the empty list built
					// above.
					users = Arrays.asList(userStr);
				} else {
					users.add(taskNotity.getUserInfo());
				}
			}
		} else if ("PARAM_USERS".equals(taskNotity.getUserType())) {
			List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
			if (!BeanUtils.emptyCollection(workflowSteps)) {
				WorkflowEnvironment workflowEnvironment = new WorkflowEnvironment(workflow, workflowSteps.get(0));
				String user = workflowEnvironment.parse(taskNotity.getUserInfo());
				if (!StringUtils.isEmpty(user)) {
					users.add(user);
				}
			}
		}

		return users;
	}

	protected String parseMessageContent(String content, WorkflowStep step) {
		// Reloads the workflow by the step's workflow id on every call, so placeholders resolve
		// against the stored workflow rather than a caller's instance.
		IWorkflow workflow = WorkflowFactory.loadWorkflow(step.getWorkflowId());
		WorkflowEnvironment workflowEnvironment = new WorkflowEnvironment(workflow, step);
		return workflowEnvironment.parse(content);

	}

	/**
	 * The overloads chain down to the last one. This one passes no users, the next passes null
	 * content, and the five-argument one picks the sender name.
	 */
	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step, WorkflowMessageType messageType) throws PlatformException {
		senderContent(taskNotity, step, messageType, null);
	}

	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step, WorkflowMessageType messageType, List<String> users)
			throws PlatformException {
		senderContent(taskNotity, step, messageType, users, null);
	}

	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step, WorkflowMessageType messageType, List<String> users,
			String content) throws PlatformException {
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		// Without an ActionHelper for the current thread, the sender becomes a fixed default name.
		senderContent(taskNotity, step, messageType, users, content, helper == null ? "系统管理员" : helper.getName());
	}

	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step, WorkflowMessageType messageType, List<String> users,
			String content, WorkflowStep current) throws PlatformException {
		String processor = current.getProcesser();
		// The sender is the display name that the user cache holds for the processor of the
		// current step.
		String processorName = JDBCUsersCache.getInstance().getUser(processor).getUserName();
		senderContent(taskNotity, step, messageType, users, content, processorName);
	}

	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step, WorkflowMessageType messageType, List<String> users,
			String content, String senderName) throws PlatformException {
		try {
			WorkflowMessageSender sender = new WorkflowMessageSender();
			WorkflowMessage message = new WorkflowMessage();
			message.setMailMessage(taskNotity.isSendMail());
			message.setShortMessage(taskNotity.isSendShortMessage());
			message.setMqMessage(taskNotity.isSendMQMessage());
			// Null or empty content falls back to the definition's template before placeholder
			// parsing.
			message.setMessageContent(parseMessageContent(StringUtils.isEmpty(content) ? taskNotity.getContent() : content, step));
			message.setStepId(step.getStepId());
			message.setSender(senderName);
			message.setMessageType(messageType == null ? WorkflowMessageType.GeneralMessage : messageType);
			List<String> list = new ArrayList<String>();
			// With null or empty users the only target is the step's processor; otherwise the
			// caller's list itself is passed to the sender.
			if (BeanUtils.emptyCollection(users)) {
				list.add(step.getProcesser());
			} else {
				list = users;
			}
			sender.setTargets(list);
			sender.send(message);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("发送工作流信息提醒出错：" + e.getMessage());
		}
	}

	@Override
	public void notifyWorkflow(String workflowId, WorkflowMessage message, List<String> users) {
		try {
			WorkflowMessageSender sender = new WorkflowMessageSender();
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId, true);
			List<WorkflowStep> steps = workflow.getCurrentWorkflowSteps();
			List<WorkflowStep> allsteps = workflow.getWorkflowSteps();
			WorkflowStep step = null;
			String stepId = null;
			// With no current step, the last step in the workflow anchors the content and stepId.
			// Default users are filled in only from current steps, so a workflow with none and no
			// caller users ends in the exception below.
			if (BeanUtils.emptyCollection(steps)) {
				if (!BeanUtils.emptyCollection(allsteps)) {
					step = allsteps.get(allsteps.size() - 1);
					stepId = step.getStepId();
				}
			} else {
				step = steps.get(0);
				stepId = step.getStepId();
				if (BeanUtils.emptyCollection(users)) {
					users = new ArrayList<String>();
					for (WorkflowStep tempstep : steps) {
						users.add(tempstep.getProcesser());
					}
				}
			}

			if (BeanUtils.emptyCollection(users)) {
				// This exception and any load failure are caught just below and only logged, so
				// nothing is sent.
				throw new PlatformException("未设置提醒信息接收人无法发送消息！");
			}
			if (step != null) {
				message.setMessageContent(parseMessageContent(message.getMessageContent(), step));
			}
			message.setStepId(stepId);
			message.setSender("SYSTEM");
			message.setMessageType(WorkflowMessageType.GeneralMessage);
			sender.setTargets(users);
			sender.send(message);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("发送工作流自定义信息提醒出错：" + e.getMessage());
		}
	}

	/**
	 * The caller returns as soon as the thread starts. An exception inside a run* method outside
	 * senderContent ends only that thread.
	 */
	protected void invoke() {
		// Each call starts a new thread with the values this call set, so a later call on this
		// instance does not change what that thread sends.
		final String flag = runFlag;
		final WorkflowTransPersInfo info = wtpInfo;
		final IWorkflowDefinition definition = workflowDefinition;
		final IWorkflow wf = workflow;
		final WorkflowStep step = currentworkflowStep;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				dispatch(flag, info, definition, wf, step);
			}
		});
		thread.start();
	}

	/**
	 * Runs the branch chosen by the flag with the copied values, not the fields, so a later notify
	 * call cannot change a running dispatch.
	 */
	private void dispatch(String flag, WorkflowTransPersInfo info, IWorkflowDefinition definition, IWorkflow wf, WorkflowStep step) {
		if ("NEW".equals(flag))
			runNewTaskNotify(info, definition);
		else if ("REVOKE".equals(flag))
			runRevokeNotify(info, definition);
		else if ("FINISH".equals(flag))
			runFinishNotify(wf, step);
		else
			runSendBackNotify(step);
	}

	@Override
	public void run() {
		// run() reads the live fields, so a notify method must have set runFlag first.
		// PlatformException must be unchecked, since Runnable.run declares no exceptions.
		if (StringUtils.isEmpty(runFlag))
			throw new PlatformException("该方法只适用于内部调用,外不无法调用");
		dispatch(runFlag, wtpInfo, workflowDefinition, workflow, currentworkflowStep);
	}
}
