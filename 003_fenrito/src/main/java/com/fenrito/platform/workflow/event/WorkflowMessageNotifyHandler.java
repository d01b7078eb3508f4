/*
 * Builds and sends workflow notification messages for new tasks, send-backs, revokes, finishes,
 * timeouts, advance reminders and custom messages. The four synchronized entry points store their
 * arguments and a mode flag in instance fields. invoke then copies those fields into locals and
 * starts a new thread that passes them to dispatch, which picks the run* method for the mode. Each
 * path chooses a step and a notify definition, then goes through the senderContent overloads.
 * These resolve the sender name, expand the content with WorkflowEnvironment, default the
 * recipients to the step's processer and hand the message to a WorkflowMessageSender.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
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
import com.fenrito.platform.workflow.definition.IWorkflowMessageNotify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class WorkflowMessageNotifyHandler implements IWorkflowMessageNotify,Runnable{
	
	private Logger log = Logger.getLogger(WorkflowMessageNotifyHandler.class);
	
	/**
	 * Arguments of the latest new-task or revoke call, read by invoke and by run.
	 */
	private WorkflowTransPersInfo wtpInfo;
	
	private IWorkflowDefinition workflowDefinition;
	
	/**
	 * Step of the latest send-back or finish call.
	 */
	private WorkflowStep currentworkflowStep;
	
	/**
	 * Mode written by each entry point: NEW, BACK, REVOKE or FINISH. It stays null until one of
	 * them has been called, and run rejects that state.
	 */
	private String runFlag=null;
	
	/**
	 * Workflow of the latest finish call.
	 */
	private IWorkflow workflow;
	
	/**
	 * 新任务通知
	 */
	public synchronized void newTaskNotify(WorkflowTransPersInfo wtpInfo,IWorkflowDefinition workflowDefinition){
		this.wtpInfo=wtpInfo;
		this.workflowDefinition=workflowDefinition;
		runFlag="NEW";
		// Each call overwrites the shared fields. invoke reads them while this method still holds
		// the lock, so a later call cannot change what an already started thread receives.
		invoke();
	}
	
	/**
	 * 退回通知
	 */
	public synchronized void sendBackNotify(WorkflowStep workflowStep){
		// Only the step is set here; wtpInfo, workflowDefinition and workflow keep the values of
		// earlier calls, and the BACK path ignores them.
		this.currentworkflowStep=workflowStep;
		runFlag="BACK";
		invoke();
	}
	
	/**
	 * 撤回通知
	 */
	public synchronized void revokeNotify(WorkflowTransPersInfo wtpInfo,IWorkflowDefinition workflowDefinition){
		this.wtpInfo=wtpInfo;
		this.workflowDefinition=workflowDefinition;
		runFlag="REVOKE";
		invoke();
	}
	
	/**
	 * 结束流程
	 */
	public synchronized void finishNotify(IWorkflow workflow,WorkflowStep workflowStep){
		this.workflow=workflow;
		this.currentworkflowStep=workflowStep;
		runFlag="FINISH";
		invoke();
	}	
	
	/**
	 * Notifies only the next steps that are Underway. Each step's definition is looked up by its
	 * step-definition id and stored on the step before isTaskNotify is read. The content is the
	 * definition's text with the current step's description appended in brackets, and the current
	 * step's processer becomes the sender.
	 */
	public void runNewTaskNotify(WorkflowTransPersInfo wtpInfo,IWorkflowDefinition workflowDefinition) {
		List<WorkflowStep> workflowSteps = wtpInfo.getNexts();
		if (!BeanUtils.emptyCollection(workflowSteps)) {
			for (WorkflowStep workflowStep : workflowSteps) {
				if (workflowStep.getState()== WorkflowStepState.Underway) {
					workflowStep.setDefinition(workflowDefinition.findStepDefinition(workflowStep.getStepDefId()));
					if (workflowStep.getDefinition().isTaskNotify()) {
						TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getTaskNotifyDefinition();
						String handlerMessage="流转处理意见:"+wtpInfo.getCurrent().getDescription();
						String content=taskNotity.getContent()+"["+handlerMessage+"]";
						log.info("执行新任务提醒："+workflowStep.getStepId());
						senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage,null,content,wtpInfo.getCurrent());
					}
				}
			}
		}
	}

	/**
	 * Notifies each parent of the step being sent back whose own definition has backed-notify set.
	 * It uses the definition already on the parent step, with no lookup. The sending-back step's
	 * description is appended as the reason, and that step's processer is the sender.
	 */
	public void runSendBackNotify(WorkflowStep currentworkflowStep) {
		List<WorkflowStep> workflowSteps = currentworkflowStep.getParents();
		if (!BeanUtils.emptyCollection(workflowSteps)) {
			for (WorkflowStep workflowStep : workflowSteps) {
				if (workflowStep.getDefinition().isBackedNotify()) {
					TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getBackedNotifyDefinition();
					String backReason="退回原因:"+currentworkflowStep.getDescription();
					String content=taskNotity.getContent()+"["+backReason+"]";
					log.info("执行退回提醒："+workflowStep.getStepId());
					senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage,null,content,currentworkflowStep);
				}
			}
		}
	}	

	/**
	 * Uses the same definition lookup as runNewTaskNotify but has no Underway filter. The revoke
	 * content is sent without any appended text.
	 */
	public void runRevokeNotify(WorkflowTransPersInfo wtpInfo,IWorkflowDefinition workflowDefinition) {
		List<WorkflowStep> workflowSteps = wtpInfo.getNexts();
		if (!BeanUtils.emptyCollection(workflowSteps)) {
			for (WorkflowStep workflowStep : workflowSteps) {
				workflowStep.setDefinition(workflowDefinition.findStepDefinition(workflowStep.getStepDefId()));
				if (workflowStep.getDefinition().isRevokeNotify()) {
					TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getRevokeNotifyDefinition();
					String content=taskNotity.getContent();
					log.info("撤回提醒："+workflowStep.getStepId());
					senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage,null,content,wtpInfo.getCurrent());
				}
			}
		}
	}

	/**
	 * Recipients are the processers of every step in the workflow that has no parents. The
	 * finishing step supplies both the message step and the sender.
	 */
	public void runFinishNotify(IWorkflow workflow,WorkflowStep workflowStep) {
		if (workflowStep.getDefinition().isFinishNotify()) {
			TaskNotifyDefinition taskNotity = workflowStep.getDefinition().getFinishNotifyDefinition();
			// The reason text comes from the step passed in.
			String finishReason="结束原因:"+workflowStep.getDescription();
			String content=taskNotity.getContent()+"["+finishReason+"]";
			log.info("执行结束提醒："+workflowStep.getStepId());
			List<WorkflowStep> steps = workflow.getWorkflowSteps();
			List<String> users = new ArrayList<String>();
			for(WorkflowStep step:steps){
				if(!step.hasParents()){
					users.add(step.getProcesser());
				}
			}
			senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage,users,content,workflowStep);
		}
	}
	
	/**
	 * Loads the workflow and the step, and sends the step's timeout notice only while that notice
	 * is enabled and the step is Underway. An empty workflow id, a missing workflow or an empty
	 * step id returns without sending. No users are passed, so the step's processer receives it,
	 * and the sender is the current ActionHelper's name or the fixed fallback label.
	 */
	@Override
	public void timeoutTaskNotify(String workflowId, String workflowStepId) {
		if(!StringUtils.isEmpty(workflowId)){
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
			if(workflow==null||StringUtils.isEmpty(workflowStepId))return;
			WorkflowStep workflowStep = workflow.loadWorkflowStep(null, workflowStepId);
			IWorkflowStepDefinition workflowStepDefinition = workflowStep.getDefinition();
			if (workflowStepDefinition.isTimeoutNotify() && workflowStep.getState() == WorkflowStepState.Underway) {
				TaskNotifyDefinition taskNotity = workflowStepDefinition.getTimeoutNotifyDefinition();
				log.info("执行超时提醒："+workflowStep.getStepId());
				senderContent(taskNotity, workflowStep, WorkflowMessageType.GeneralMessage);
			}
		}
	}

	/**
	 * Workflow-level timeout notice. It is sent to the recipients found by parseMessageAccpeters,
	 * and the first current step gives the content context. If there are no current steps, nothing
	 * is sent.
	 */
	@Override
	public void timeoutTaskNotify(String workflowId) {
		if(!StringUtils.isEmpty(workflowId)){
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId,true);
			if(workflow==null)return;
			IWorkflowDefinition workflowDefinition = workflow.getWorkflowDefinition();
			TaskNotifyDefinition taskNotity = workflowDefinition.getTimeoutNotifyDefinition();
			// A message is sent only when the definition's timeout-notify flag is set and the
			// workflow is not Finished.
			if (workflowDefinition.isTimeoutNotify() && WorkflowState.Finished != workflow.getWorkflowInfo().getWorkflowState()) {
				// Without a configured notify definition, a default one is built. It uses the
				// workflow.default.timeout.tznr property or the built-in template, enables MQ
				// sending and addresses the current users. senderContent expands the template with
				// WorkflowEnvironment before sending.
				if(taskNotity==null){
					taskNotity = new TaskNotifyDefinition();
					String defaultTznr = Configuration.getProperty("workflow.default.timeout.tznr", "您【W_MC】任务中【B_DWMC】的到期时间为【W_RWQX】现已超期,请尽快处理！");
					taskNotity.setSendMQMessage(true);
					taskNotity.setContent(defaultTznr);
					taskNotity.setUserType("CURRENT_USERS");
				}
				List<String> users = parseMessageAccpeters(workflow,taskNotity);
				List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
				if (!BeanUtils.emptyCollection(workflowSteps)) {
					senderContent(taskNotity, workflowSteps.get(0), WorkflowMessageType.OvertimeMessage,users);
				}
			}
		}
	
	}

	/**
	 * Works like the step-level timeout notice, but it requires isCurrentStep instead of the
	 * Underway state and sends an OvertimeMessage.
	 */
	@Override
	public void advanceTaskNotify(String workflowId, String workflowStepId) {
		
		if(!StringUtils.isEmpty(workflowId)){
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId);
			if(workflow==null||StringUtils.isEmpty(workflowStepId))return;
			WorkflowStep workflowStep = workflow.loadWorkflowStep(null, workflowStepId);
			IWorkflowStepDefinition workflowStepDefinition = workflowStep.getDefinition();
			if (workflowStepDefinition.isAdvanceNotify() && workflowStep.isCurrentStep()) {
				TaskNotifyDefinition taskNotity = workflowStepDefinition.getAdvanceNotifyDefinition();
				log.info("执行提前提醒："+workflowStep.getStepId());
				senderContent(taskNotity, workflowStep, WorkflowMessageType.OvertimeMessage);
			}
		}
		
	}
	
	
	/**
	 * Mirrors the workflow-level timeout method, using the advance flag, the advance definition
	 * and the workflow.default.advance.tznr property for the default template.
	 */
	@Override
	public void advanceTaskNotify(String workflowId) {
		if(!StringUtils.isEmpty(workflowId)){
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId,true);
			if(workflow==null)return;
			IWorkflowDefinition workflowDefinition = workflow.getWorkflowDefinition();
			TaskNotifyDefinition taskNotity = workflowDefinition.getAdvanceNotifyDefinition();
			if (workflowDefinition.isAdvanceNotify() && WorkflowState.Finished != workflow.getWorkflowInfo().getWorkflowState()) {
				if(taskNotity==null){
					taskNotity = new TaskNotifyDefinition();
					String defaultTznr = Configuration.getProperty("workflow.default.advance.tznr", "您【W_MC】任务中【B_DWMC】的到期时间为【W_RWQX】,请尽快处理！");
					taskNotity.setSendMQMessage(true);
					taskNotity.setContent(defaultTznr);
					taskNotity.setUserType("CURRENT_USERS");
				}
				List<String> users = parseMessageAccpeters(workflow,taskNotity);
				List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
				if (!BeanUtils.emptyCollection(workflowSteps)) {
					senderContent(taskNotity, workflowSteps.get(0), WorkflowMessageType.OvertimeMessage,users);
				}
			}
		}
	}
	
	
	/**
	 * 解析消息接收者
	 * @param workflow
	 * @param taskNotity
	 * @return
	 */
	protected List<String> parseMessageAccpeters(IWorkflow workflow,TaskNotifyDefinition taskNotity){
		// CURRENT_USERS gives one entry per current step's processer, keeping duplicates.
		// DEFINITION_USERS splits userInfo on '#' when a '#' appears after the first character, so
		// "u1#u2" gives [u1, u2]; otherwise the whole string is one user. PARAM_USERS expands
		// userInfo against the first current step and adds the result if it is non-empty. Any
		// other type, or empty userInfo, gives an empty list, which senderContent then replaces
		// with the step's processer.
		List<String> users = new ArrayList<String>();
		if("CURRENT_USERS".equals(taskNotity.getUserType())){
			List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
			for(WorkflowStep step:workflowSteps){
				users.add(step.getProcesser());
			}
		}else if("DEFINITION_USERS".equals(taskNotity.getUserType())){
			if(!StringUtils.isEmpty(taskNotity.getUserInfo())){
				if(taskNotity.getUserInfo().indexOf("#")>0){
					String[] userStr = taskNotity.getUserInfo().split("#");
					users = Arrays.asList(userStr);
				}else{
					users.add(taskNotity.getUserInfo());
				}
			}
		}else if("PARAM_USERS".equals(taskNotity.getUserType())){
			List<WorkflowStep> workflowSteps = workflow.getCurrentWorkflowSteps();
			if (!BeanUtils.emptyCollection(workflowSteps)) {
				WorkflowEnvironment workflowEnvironment=new WorkflowEnvironment(workflow,workflowSteps.get(0));
				String user=workflowEnvironment.parse(taskNotity.getUserInfo());
				if(!StringUtils.isEmpty(user)){
					users.add(user);
				}
			}
		}
		return users;
	}
	
	/**
	 * 解析内容
	 * @return
	 */
	protected String parseMessageContent(String content,WorkflowStep step){
		// Reloads the workflow by the step's workflow id on every call, then expands the content
		// against that workflow and step.
		IWorkflow workflow = WorkflowFactory.loadWorkflow(step.getWorkflowId());
		WorkflowEnvironment workflowEnvironment=new WorkflowEnvironment(workflow,step);
		return workflowEnvironment.parse(content);
	}
	
	/**
	 * 发送通知
	 * @param taskNotity
	 * @param step
	 */
	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step,WorkflowMessageType messageType) throws PlatformException {
		// The overloads chain downward: a null users list sends to the step's processer, and null
		// content falls back to the definition's text.
		senderContent(taskNotity, step, messageType,null);
	}

	/**
	 * 发送通知
	 * @param taskNotity
	 * @param step
	 */
	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step,WorkflowMessageType messageType,List<String> users) throws PlatformException {
		senderContent(taskNotity, step, messageType,users,null);
	}
	

	/**
	 * 发送通知
	 * @param taskNotity
	 * @param step
	 */
	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step,WorkflowMessageType messageType,List<String> users,String content) throws PlatformException {
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		// When getActionHelper returns null, the sender becomes the fixed administrator label.
		senderContent(taskNotity, step, messageType,users,content,helper==null?"系统管理员":helper.getName());
	}	
	
	/**
	 * 发送通知
	 * @param taskNotity
	 * @param step
	 */
	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step,WorkflowMessageType messageType,List<String> users,String content,WorkflowStep current) throws PlatformException {
		// The sender name is the user name JDBCUsersCache holds for the given step's processer.
		// This lookup runs before the last overload's try block, so its exceptions reach the
		// caller.
		String processor=current.getProcesser();
		String processorName=JDBCUsersCache.getInstance().getUser(processor).getUserName();
		senderContent(taskNotity, step, messageType,users,content,processorName);
	}	

	/**
	 * 发送通知
	 * @param taskNotity
	 * @param step
	 */
	protected void senderContent(TaskNotifyDefinition taskNotity, WorkflowStep step,WorkflowMessageType messageType,List<String> users,String content,String senderName) throws PlatformException {
		try {
			WorkflowMessage message = new WorkflowMessage();
			message.setMailMessage(taskNotity.isSendMail());
			message.setShortMessage(taskNotity.isSendShortMessage());
			message.setMqMessage(taskNotity.isSendMQMessage());
			// Empty content falls back to the definition's text, and either choice is expanded
			// against the step.
			message.setMessageContent(this.parseMessageContent(StringUtils.isEmpty(content)?taskNotity.getContent():content, step));
			message.setStepId(step.getStepId());
			message.setSender(senderName);
			message.setMessageType(messageType==null?WorkflowMessageType.GeneralMessage:messageType);
			List<String> list = new ArrayList<String>();
			// A null or empty users list sends only to the step's processer; a non-empty list is
			// used as given.
			if (BeanUtils.emptyCollection(users)) {
				list.add(step.getProcesser());
			} else {
				list = users;
			}
			WorkflowMessageSender sender = new WorkflowMessageSender();
			sender.setTargets(list);
			sender.send(message);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "发送工作流信息提醒出错：" + e.getMessage());
			log.error("发送工作流信息提醒出错：" + e.getMessage());
		}
	}
	
	/**
	 * 自定义消息提醒
	 */
	@Override
	public void notifyWorkflow(String workflowId, WorkflowMessage message,List<String> users) {
		// With current steps, the first one supplies the stepId and content context, and empty
		// users default to all current processers. With none, the last of all steps supplies the
		// context, but users are not defaulted, so an empty list raises the PlatformException that
		// the catch logs. Content is expanded only when a step was found.
		try {
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowId,true);
			WorkflowStep step = null;
			List<WorkflowStep> steps = workflow.getCurrentWorkflowSteps();
			List<WorkflowStep> allsteps = workflow.getWorkflowSteps();
			String stepId = null;
			if(BeanUtils.emptyCollection(steps)){
				if(!BeanUtils.emptyCollection(allsteps)){
					step = allsteps.get(allsteps.size()-1);
					stepId = step.getStepId();
				}
			}else{
				step = steps.get(0);
				stepId = step.getStepId();
				if(BeanUtils.emptyCollection(users)){
					users = new ArrayList<String>();
					for(WorkflowStep tempstep:steps){
						users.add(tempstep.getProcesser());
					}
				}
			}	
			if(BeanUtils.emptyCollection(users)){
				throw new PlatformException("未设置提醒信息接收人无法发送消息！");
			}
			if(step!=null){
				message.setMessageContent(this.parseMessageContent(message.getMessageContent(), step));
			}
			message.setStepId(stepId);
			message.setSender("SYSTEM");
			message.setMessageType(WorkflowMessageType.GeneralMessage);
			WorkflowMessageSender sender = new WorkflowMessageSender();
			sender.setTargets(users);
			sender.send(message);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "发送工作流自定义信息提醒出错：" + e.getMessage());
			log.error("发送工作流自定义信息提醒出错：" + e.getMessage());
		}
	}	
	
	/**
	 * 启动线程
	 */
	protected void invoke(){
		// Copies the fields into finals so the thread uses this call's values even if another
		// entry point overwrites the fields before the thread runs.
		final String flag=this.runFlag;
		final WorkflowTransPersInfo info=this.wtpInfo;
		final IWorkflowDefinition definition=this.workflowDefinition;
		final IWorkflow wf=this.workflow;
		final WorkflowStep step=this.currentworkflowStep;
		// Every notification gets its own new thread, so the entry point returns before any
		// message is sent.
		Thread thread=new Thread(new Runnable(){
			public void run(){
				dispatch(flag, info, definition, wf, step);
			}
		});
		thread.start();		
	}
	
	/**
	 * Any flag other than NEW, REVOKE or FINISH, BACK included, takes the send-back path, which
	 * uses only the step.
	 */
	private void dispatch(String flag,WorkflowTransPersInfo info,IWorkflowDefinition definition,IWorkflow wf,WorkflowStep step){
		if("NEW".equals(flag)){
			runNewTaskNotify(info, definition);
		}else if("REVOKE".equals(flag)){
			runRevokeNotify(info, definition);
		}else if("FINISH".equals(flag)){
			runFinishNotify(wf, step);
		}else{
			runSendBackNotify(step);
		}
	}
	
	/**
	 * Runnable entry point. It dispatches on the current fields in the calling thread and throws
	 * PlatformException if no entry point has set runFlag yet.
	 */
	@Override
	public void run() {
		if(StringUtils.isEmpty(runFlag)){
			throw new PlatformException("该方法只适用于内部调用,外不无法调用");
		}
		dispatch(runFlag, wtpInfo, workflowDefinition, workflow, currentworkflowStep);
		
	}

}
