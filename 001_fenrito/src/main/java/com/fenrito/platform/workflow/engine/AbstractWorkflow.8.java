package com.fenrito.platform.workflow.engine;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowManager;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowBusiness;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowInfo;
import com.fenrito.platform.workflow.definition.WorkflowParameter;
import com.fenrito.platform.workflow.definition.WorkflowParameterDefinition;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.event.WorkflowListenerAdapter;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * Base workflow. Countersign, endorse and joint-process operations always throw WorkflowException
 * here, so a subclass must override them to support those operations. The class caches steps,
 * parameters and attachments per instance.
 */
public abstract class AbstractWorkflow extends WorkflowListenerAdapter implements IWorkflow {
	/**
	 * 流程基础信息
	 */
	protected WorkflowInfo workflowInfo; 
	
	/**
	 * 流程步骤信息
	 */
	protected List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
	/**
	 * 第一个流程步骤
	 */
	protected WorkflowStep firstStep = null;
	
	/**
	 * 流程参数
	 */
	protected Map<String,WorkflowParameter> parameters;
	
	/**
	 * 流程参数是否有修改尚未保存
	 */
	protected boolean parameterUpdated = false;
	
	/**
	 * 流程参数是否已经加载
	 */
	protected boolean parameterLoaded;
	
	/**
	 * 附件列表
	 */
	protected List<WorkflowAttachment> attachments;

	@Override
	public void delay(Connection connection, String stepId,Date date) {
		if(date == null){
			throw new WorkflowException("延期期限为null,无法进行任务延期操作!");
		}
		this.loadStepInfo(connection);
		WorkflowStep step = this.findStep(stepId);
		if(step == null){
			throw new WorkflowException("不存在编号是["+stepId+"]的流程步骤信息!");
		}
		// Only the current master step can be delayed.
		if(!step.isCurrentStep()){
			throw new WorkflowException("步骤["+stepId+"]不是当前步骤，无法进行延期操作!");
		}
		if(!step.getProcessType().isMaster()){
			throw new WorkflowException("步骤["+stepId+"]不是主办步骤，无法进行延期操作!");
		}
		// A new limit equal to the current limit is accepted; only an earlier one is rejected.
		if(date.getTime() < step.getTimeLimit().getTime()){
			throw new WorkflowException("延期期限["+DateUtils.stringFormat(date, "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")+"]小于当前任务期限["+DateUtils.stringFormat(step.getTimeLimit(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS")+"],无法进行任务延期操作!");
		}
		IWorkflowManager workflowManager = WorkflowFactory.getWorkflowManager();
		workflowManager.delayWorkflowStep(connection, workflowInfo.getWorkflowId(),
				stepId,date);
		// The cached step is updated only after the manager call returns, so a failed persist
		// leaves the in-memory limit unchanged.
		step.setTimeLimit(date);
	}

	@Override
	public WorkflowTransition beforeCountersign(Connection connection,WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备会签功能!");
	}

	@Override
	public List<WorkflowStep> countersign(Connection connection,WorkflowTransition transition) {
		throw new WorkflowException("AbstractWorkflow不具备会签功能!");
	}

	@Override
	public WorkflowTransition beforeEndorse(Connection connection,
			WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备加签功能!");
	}

	@Override
	public List<WorkflowStep> endorse(Connection connection,
			WorkflowTransition transition) {
		throw new WorkflowException("AbstractWorkflow不具备加签功能!");
	}
	
	@Override
	public IBusiness buildBusiness(DynaBean bean) {
		return new WorkflowBusiness();
	}

	@Override
	public void startAndSend(Connection connection, String starter,
			String stepDefId, String... processors) {
		List<WorkflowProcesser> list = new ArrayList<WorkflowProcesser>();
		// Null or empty user ids are skipped, and each remaining id becomes a MULTI_MASTER
		// processor. If no ids remain, the list is empty and the default processors are used.
		if(processors != null && processors.length > 0){
			for(String processor : processors){
				if(!StringUtils.isEmpty(processor)){
					WorkflowProcesser workflowProcesser = new WorkflowProcesser();
					workflowProcesser.setUserId(processor);
					workflowProcesser.setType(ProcessType.MULTI_MASTER);
					list.add(workflowProcesser);
				}
			}
		}
		startAndSend(connection, starter, stepDefId, list);
	}

	@Override
	public void startAndSend(Connection connection, String starter,
			String stepDefId, List<WorkflowProcesser> processors) {
		this.start(connection, starter);
		// Step info must be loaded after start so that firstStep is set before the send. An empty
		// stepDefId only starts the workflow.
		this.loadStepInfo(connection);
		if(!StringUtils.isEmpty(stepDefId)){
			this.sendToNextStep(connection, this.firstStep, stepDefId, processors);
		}
	}

	public void sendToNextStep(Connection connection,
			WorkflowStep current, String stepDefId, List<WorkflowProcesser> processors) {
		try {
			List<WorkflowStep> nextSteps = new ArrayList<WorkflowStep>();
			if (StringUtils.isEmpty(stepDefId)) {
				throw new WorkflowException("请选择具体步骤!");
			}
			if (current == null || !current.isCurrentStep()) {
				throw new WorkflowException("流转失败,无法获取启动步骤!");
			}
			final String currentId = current.getStepId();
			IWorkflowStepDefinition stepDef = getWorkflowDefinition().findStepDefinition(stepDefId);
			// An empty or null processor list falls back to the definition's default processors.
			// If those are also empty, the send fails.
			if(processors == null || processors.size() == 0){
				processors = this.findDefaultProcessers(stepDef, ActionHelper.getShareId(), current);
			}
			
			if (processors == null || processors.size() == 0) {
				throw new WorkflowException("没有为步骤[" + stepDefId + "]设置处理人!");
			}
			
			WorkflowStep step = null;
			for(WorkflowProcesser processer : processors){
				step = this.fillWorkflowStep(stepDef, getWorkflowInfo().getWorkflowId(), processer, getWorkflowInfo().getStarter());
				step.setFeedbackType(FeedbackType.MakeUnderway());
				// Skips a processor who already has an underway master step for the same step
				// definition, so a repeat send does not create a duplicate step. The step being
				// sent from is not counted as a duplicate.
				if(isExistStep(connection,step,currentId)){
					continue;
				}
				nextSteps.add(step);
			}
			this.loadStepInfo(connection);
			current.setXgr(ActionHelper.getShareName());
			current.setXgsj(new Date());
			// The current step is closed here, even when every processor was skipped and nextSteps
			// is empty. It is then saved together with the new steps in a single call.
			current.setEnd(new Date());
			current.setState(WorkflowStepState.Finished);
			IWorkflowManager flowManager = WorkflowFactory.getWorkflowManager();
			flowManager.saveTransition(connection, current, nextSteps);
			// The workflow status comes from the target step definition's status code, not from
			// the current step.
			flowManager.updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(),stepDef.getStatusCode(),this.getWorkflowInfo().getStarter());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * True only when the stored step is current and Underway, both it and the new step are master
	 * steps, and it is not the step being sent from. Non-master steps are therefore never treated
	 * as duplicates.
	 */
	protected boolean isExistStep(Connection connection ,WorkflowStep step,final String currentId){
		WorkflowStep stepTemp = WorkflowFactory.getWorkflowManager().loadUnderwayStep(connection, step.getWorkflowId(), step.getStepDefId(),step.getProcesser());
		return stepTemp != null
		&& stepTemp.isCurrentStep()
		&& stepTemp.getState() == WorkflowStepState.Underway
		&& stepTemp.getProcessType().isMaster()
		&& step.getProcessType().isMaster()
		&& !stepTemp.getStepId().equals(currentId);
	}

	
	@Override
	public List<WorkflowStep> jointProcess(Connection connection, WorkflowTransition transition){
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}

	@Override
	public WorkflowTransition beforeJointProcess(Connection connection,
			WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}
	
	@Override
	public WorkflowTransition beforeJointProcessTransition(
			Connection connection, WorkflowCommand command) {
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}
	
	@Override
	public List<WorkflowStep> jointProcessTransition(Connection connection,
			WorkflowTransition transition) {
		throw new WorkflowException("AbstractWorkflow不具备会办功能!");
	}
	
	@Override
	public WorkflowTransition beforeTurnDealTransition(Connection connection,
			WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(null, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行转办预处理，只有当前正在办理的步骤才能进行流转，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateTurnDealTransition(connection, transition);
		return transition;
	}
	
	protected WorkflowTransition calculateTurnDealTransition(Connection connection, WorkflowTransition transition){
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		WorkflowStepPreTransition preTransition = null;
		IWorkflowStepDefinition stepDef = transition.getCurrent().getDefinition();
		// A turn-deal transition offers only the current step's own definition as its target. When
		// that definition is the end step, the children list is empty.
		if(!stepDef.isLastStep()){
			preTransition = new WorkflowStepPreTransition(stepDef);
			preTransition.setGenerateJoinPoint(true);
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		return transition;
	}

	@Override
	public void setParameter(Connection connection, String name, String value) {
		this.loadParameters(connection);
		Map<String,WorkflowParameterDefinition> definitions = this.getWorkflowDefinition().getParameters();
		// Only names defined on the workflow can be set; any other name throws PlatformException.
		// A new parameter is built from its definition.
		WorkflowParameterDefinition def = definitions.get(name);
		if(def != null){
			WorkflowParameter parameter = this.parameters.get(name);
			if(parameter == null){
				parameter = new WorkflowParameter();
				parameter.setName(name);
				parameter.setParameterDefinition(def);
			}
			parameter.setValue(value);
			this.setParameter(name, parameter);
			// Written to storage immediately rather than batched.
			this.updateParameters(connection);
		}else{
			throw new PlatformException("流程["+this.getWorkflowDefinition().getFlowDesc()+"]尚未配置变量["+name+"]");
		}
	}
	
	public void updateParameters(Connection connection){
		// Writes only when parameters have been loaded and marked updated. The flag is cleared
		// after the write, so a second call without changes does nothing.
		if(this.parameterLoaded && this.parameterUpdated){
			WorkflowFactory.getWorkflowManager().updateWorkflowParameters(connection, this.parameters, this.getWorkflowInfo().getWorkflowId());
			this.parameterUpdated = false;
		}
	}

	@Override
	public WorkflowTransition beforeUserDefinedTransition(Connection connection,
			WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(null, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateBeforeUserDefined(connection, transition);
		return transition;
	}
	
	protected WorkflowTransition calculateBeforeUserDefined(Connection connection, WorkflowTransition transition){
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		WorkflowCommand command = transition.getCommand();
		this.loadStepInfo(connection);
		WorkflowStepPreTransition preTransition = null;
		// With no childId, the targets come from the current definition's children. If there are
		// no children, or the only child is the end step, the workflow's full step list is used
		// instead.
		if(StringUtils.isEmpty(command.getAttribute("childId"))){
			List<IWorkflowStepDefinition> childrens = transition.getCurrentDefinition().getChildrens();
			if(childrens == null || childrens.size() == 0){
				childrens = this.getWorkflowDefinition().getSteps();
			}else if(childrens.size() == 1 && childrens.get(0).isLastStep()){
				childrens = this.getWorkflowDefinition().getSteps();
			}
			// 只取第一个既不是结束步骤也不是当前步骤的定义
			for(IWorkflowStepDefinition stepDef : childrens){
				// If every candidate is the end step or the current step, no target is added and
				// the children list stays empty.
				if(stepDef.isLastStep() || stepDef.getStepId().equals(transition.getCurrentDefinition().getStepId())) continue;
				preTransition = new WorkflowStepPreTransition(stepDef);
				// A join point is generated only when the current step is a master step.
				if(transition.getCurrent().getProcessType().isMaster()){
					preTransition.setGenerateJoinPoint(true);
				}
				preTransition.setWorkflow(this);
				preTransition.setWorkflowStep(transition.getCurrent());
				transSteps.add(preTransition);
				break;
			}
		}else{
			String stepId = command.getAttribute("childId");
			IWorkflowStepDefinition stepDef = this.getWorkflowDefinition().findStepDefinition(stepId);
			// An explicit childId may not name the end step or the current step.
			if(stepDef.isLastStep()) throw new WorkflowException("不能流转到结束结点!");
			if(stepId.equals(transition.getCurrentDefinition().getStepId())) throw new WorkflowException("不能流转到当前结点!");
			preTransition = new WorkflowStepPreTransition(stepDef);
			if(transition.getCurrent().getProcessType().isMaster()){
				preTransition.setGenerateJoinPoint(true);
			}
			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		return transition;
	}
	
	@Override
	public WorkflowStep findWorkflowStep(String stepId) {
		// Linear search over the loaded steps; returns null when the id is not found.
		if(this.steps == null) return null;
		for(WorkflowStep step : this.steps){
			if(step.getStepId().equals(stepId)) return step;
		}
		return null;
	}
	
	@Override
	public void checkWorkflowAttachments() {
		this.loadAttachments(null);
		List<WorkflowAttachment> attachments = this.getAttachments();
		if(!BeanUtils.emptyCollection(attachments)){
			boolean isMustUpload = false;
			for(WorkflowAttachment attachment : attachments){
				isMustUpload = false;
				// An attachment with no definition id uses its own required flag. One whose
				// definition id is not found in the workflow definition is treated as not
				// required.
				if(StringUtils.isEmpty(attachment.getAttachmentDefineId())){
					isMustUpload = attachment.isMustUpload();
				}else{
					WorkflowAttachmentDefinition attachmentDefinition = this.getWorkflowDefinition().getWorkflowAttachmentById(attachment.getAttachmentDefineId());
					if(attachmentDefinition != null){
						isMustUpload = attachmentDefinition.isMustUpload();
					}
				}
				// Flag "U" marks an attachment that has not been uploaded, as the message states.
				if(isMustUpload && "U".equals(attachment.getAtatchmentFlag())){
					throw new WorkflowException("该流程尚未上传附件["+attachment.getAttachmentName()+"]，不能结束流程！");
				}
			}
		}
	}

	@Override
	public void checkWorkflowStepAttachments(WorkflowStep step) {
		// Null steps and READER steps are never checked.
		if(step == null) return;
		if(step.getProcessType() == ProcessType.READER) return;
		List<WorkflowStepAttachmentDefinition> defList = step.getDefinition().getWorkflowStepAttachments();
		if(defList != null && defList.size() > 0){
			this.loadAttachments(null);
			StringBuffer message = new StringBuffer();
			boolean has = false;
			boolean first = true;
			for(WorkflowStepAttachmentDefinition def : defList){
				if(def.isMustUpload()){
					has = false;
					for(WorkflowAttachment attachment : this.attachments){
						// A required definition is satisfied by an uploaded attachment of that
						// definition in one of two ways: it was uploaded by this step's processor,
						// or, when not every parallel user has to upload, it was uploaded at the
						// same step definition by anyone.
						if(def.getWorkflowAttachmentDefId().equals(attachment.getAttachmentDefineId()) && !"U".equals(attachment.getAtatchmentFlag())){
							if(step.getProcesser().equals(attachment.getUploadUserId())){
								has = true;
							}else if(!def.isAllParallelUserProcess() && attachment.getStepDefId().equals(step.getStepDefId())){
								has = true;
							}
						}
					}
					if(!has){
						if(!first){
							message.append("，");
						}
						first = false;
						message.append(this.getWorkflowDefinition().getWorkflowAttachmentById(def.getWorkflowAttachmentDefId()).getAttachmentName());
					}
				}
			}
			// Missing names are joined with a full-width comma inside an HTML span. For example,
			// missing A and B gives "当前步骤尚未上传附件[A，B]，不能流转！".
			if(!StringUtils.isEmpty(message.toString())){
				message.insert(0, "<span class='stepAttachmentsError'>当前步骤尚未上传附件[").append("]，不能流转！</span>");
				throw new WorkflowException(message.toString());
			}
		}
	}

	@Override
	public WorkflowTransition beforeTransitionForAllStep(Connection connection,
			WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
		if (!current.isCurrentStep()) {
			throw new WorkflowException(StringUtils.joint("无法进行流转预处理，只有当前正在办理的步骤才能进行流转，步骤[",command.getStepId(),"]已经办理结束!"));
		}
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateTransitionInfoForAllStep(connection, transition);
		return transition;
	}

	protected WorkflowTransition calculateTransitionInfoForAllStep(Connection connection, WorkflowTransition transition){
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		WorkflowStepPreTransition preTransition = null;
		List<IWorkflowStepDefinition> childrens = transition.getWorkflowDefiniton().getSteps();
		// Every non-end definition is offered, including the current one. Join points are
		// generated only for master steps.
		if(transition.getCurrent().getProcessType().isMaster()){
			for(IWorkflowStepDefinition stepDef : childrens){
				if(stepDef.isLastStep()) continue;
				preTransition = new WorkflowStepPreTransition(stepDef);
				preTransition.setGenerateJoinPoint(true);
				preTransition.setWorkflow(this);
				preTransition.setWorkflowStep(transition.getCurrent());
				transSteps.add(preTransition);
			}
		}else{
			for(IWorkflowStepDefinition stepDef : childrens){
				if(stepDef.isLastStep()) continue;
				preTransition = new WorkflowStepPreTransition(stepDef);
				preTransition.setWorkflow(this);
				preTransition.setWorkflowStep(transition.getCurrent());
				transSteps.add(preTransition);
			}
		}
		transition.setChildrens(transSteps);
		return transition;
	}
}
