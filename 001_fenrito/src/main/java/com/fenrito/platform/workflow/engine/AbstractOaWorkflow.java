/*
 * Adds countersign, endorse, joint-process and feedback routing on top of the generic engine in
 * AbstractWorkflow. Each operation has a before method that reloads the step, requires it to still
 * be current, binds its definition and builds a WorkflowTransition stamped with a validate code.
 * transition() then dispatches on the COUNTERSIGN_COMMAND or JOINT_PROCESS_COMMAND attribute, or
 * falls back to default routing. Every path ends in the four-argument saveTransition, which stamps
 * and persists the current step, stores the next steps and calls a handler chosen by the command
 * string. Stack traces on each step record the ids of the steps that opened each nested level, and
 * feedback uses them to find where to return. Methods given a null connection open, commit, roll
 * back and close their own.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.CountersignCache;
import com.fenrito.platform.workflow.definition.CountersignInfo;
import com.fenrito.platform.workflow.definition.CountersignOpinion;
import com.fenrito.platform.workflow.definition.CountersignType;
import com.fenrito.platform.workflow.definition.FeedbackType;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflowHandlerAdapter;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.JointProcessInfo;
import com.fenrito.platform.workflow.definition.JointProcessOpinion;
import com.fenrito.platform.workflow.definition.MultiProcessType;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowProcesser;
import com.fenrito.platform.workflow.definition.WorkflowStackTrace;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.definition.WorkflowTransPersInfo;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransitionInfo;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Business loading, saving and deleting are stubbed at this level, so a subclass that carries
 * business data has to override them.
 */
public abstract class AbstractOaWorkflow extends AbstractWorkflow {

	private static final long serialVersionUID = -2165591614081789397L;

	@Override
	public IBusiness loadBusiness(Connection connection) {
		// No business object is attached here; callers get null.
		return null;
	}
	
	@Override
	public boolean saveBusiness(Connection connection) {
		// Reports that nothing was saved.
		return false;
	}
	
	@Override
	public boolean deleteBusiness(Connection connection) {
		// Reports that nothing was deleted.
		return false;
	}
 	
	/* (non-Javadoc)
	 * @see com.fenrito.platform.workflow.engine.AbstractWorkflow#autoTransition(java.sql.Connection, com.fenrito.platform.workflow.definition.WorkflowCommand)
	 */
	@Override
	public List<WorkflowStep> autoTransition(Connection connection, WorkflowCommand command) {
		// Only a command with a non-null process type other than READER can take the countersign
		// or joint-process branches; everything else uses the inherited routing.
		if (command.getProcessType() != null && command.getProcessType() != ProcessType.READER) {
			// The stored step's own process type is checked as well, so a READER step always uses
			// default routing, whatever the command carries.
			WorkflowStep wstep = WorkflowFactory.getWorkflowManager().loadWorkflowStep(connection, command.getStepId());
			
			//阅办的情况
			if (wstep.getProcessType() == ProcessType.READER) {
				return super.autoTransition(connection, command);
			}
			//判断是否是会签步骤
			WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
			if (current.getDefinition().isCountersignStep()) {
				return feedback(connection, command);
			}
			//判断是否是会办步骤
			else if(current.getDefinition().isJointProcessStep()) {
				return jointProcessFeedback(connection, command);
			}else{
				//直接调用默认流转
				return super.autoTransition(connection, command);
			}
		} else {
			return super.autoTransition(connection, command);
		}
	}
	
	/**
	 * 会签预处理
	 */
	@Override
	public WorkflowTransition beforeCountersign(Connection connection, WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(null, command.getStepId());
		
		// Countersigning can only start from a step that is still being handled; a finished step
		// is rejected before any transition is built.
		if(!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会签预处理，只有当前正在办理的步骤才能进行会签，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		
		// The definition is re-bound from the workflow definition by step-definition id, and the
		// workflow id is taken from the command, so the transition refers to this instance.
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		// The validate code captured here is recomputed in transition() and compared; a mismatch
		// means the flow changed between pre-processing and submission, and the transition is
		// refused.
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		// The single target step is resolved from the command's childId attribute.
		transition = this.calculateCountersignInfo(connection, transition);
		return transition;
	}
	
	/**
	 * 计算会签预处理转向信息
	 * @param connection
	 * @param transition
	 * @return
	 */
	protected WorkflowTransition calculateCountersignInfo(Connection connection, WorkflowTransition transition) {
		// Builds exactly one pre-transition towards the step definition named by the command's
		// childId attribute.
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		WorkflowCommand command = transition.getCommand();
		this.loadStepInfo(connection);

		// A missing or empty childId is an error, because the countersign target cannot be
		// inferred.
		if (StringUtils.isEmpty(command.getAttribute("childId"))) {
			throw new WorkflowException("计算会签预处理时获取不到会签步骤信息");
		} else {
			String stepId = command.getAttribute("childId");
			IWorkflowStepDefinition stepDef = this.getWorkflowDefinition().findStepDefinition(stepId);
			// The end node and the current node are both rejected as countersign targets.
			if (stepDef.isLastStep()) {
				throw new WorkflowException("不能流转到结束结点!");
			}
			// 不允许流转到当前结点
			if (stepId.equals(transition.getCurrentDefinition().getStepId())) {
				throw new WorkflowException("不能流转到当前结点!");
			}
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);

			// Only when the current step is a master step is a join point requested, so results
			// can be gathered back at it.
			if (transition.getCurrent().getProcessType().isMaster()) {
				preTransition.setGenerateJoinPoint(true);
			}

			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);

			transition.setChildrens(transSteps);
			return transition;
		}
	}
	
	/**
	 * 加签预处理
	 */
	@Override
	public WorkflowTransition beforeEndorse(Connection connection, WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
		
		// Endorsing adds signers inside an existing countersign, so the current step must itself
		// be a countersign step and still be current.
		if(!current.getDefinition().isCountersignStep()) {
			throw new WorkflowException("当前步骤[" + command.getStepId()
					+ "]不是会签步骤,无法进行加签预处理!");
		}
		
		if(!current.isCurrentStep()) {
			throw new WorkflowException("无法进行加签预处理，只有当前正在办理的步骤才能进行加签，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		// The endorse target is computed from the current step's own definition.
		transition = this.calculateEndorseInfo(connection, transition);
		return transition;
	}
	
	/**
	 * 计算加签预处理转向信息
	 * @param connection
	 * @param transition
	 * @return
	 */
	protected WorkflowTransition calculateEndorseInfo(Connection connection, WorkflowTransition transition) {
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		
		// The target is the current step's own definition: endorsing re-enters the same
		// countersign step for new processers.
		IWorkflowStepDefinition stepDef = transition.getCurrent().getDefinition();

		// A last-step definition yields an empty children list instead of an error.
		if(!stepDef.isLastStep()) {
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
						
			// Endorse always requests a join point, whatever the current step's process type.
			preTransition.setGenerateJoinPoint(true);

			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		
		return transition;
	}	
	
	/**
	 * 会签
	 */
	@Override
	public List<WorkflowStep> countersign(Connection connection, WorkflowTransition transition) {
		// Order matters: nested countersign records are moved and evicted from the cache first,
		// then the new CountersignInfo is saved, then processers are computed and opinion rows
		// written for them, and only then is the transition persisted.
		WorkflowCommand command = transition.getCommand();
		/**
		 * 会签将自己的父步骤信息全部迁移，这样会方便管理会签信息
		 */
		String stepIds = this.moveCountersignInfo(connection, transition.getCurrent());
		if (!StringUtils.isEmpty(stepIds)) {
			// Evicting the moved ids keeps CountersignCache from returning records that were just
			// moved in the database.
			CountersignCache.getInstance().removeCountersignInfos(stepIds);
		}
		this.saveCountersignInfo(connection, command);
		WorkflowTransPersInfo wtpInfo = this.calculateProcessers(connection, transition);//计算人员
		// Opinion rows are built from the next steps that calculateProcessers produced, so this
		// call has to follow it.
		this.saveCountersignOpinion(connection, wtpInfo);//保存会签意见			
		return this.saveTransition(connection, command, wtpInfo, "COUNTERSIGN");
	}
	
	/**
	 * 保存会签意见
	 * @param connection
	 * @param wtpInfo
	 */
	private void saveCountersignOpinion(Connection connection, WorkflowTransPersInfo wtpInfo) {
		// Writes one opinion record per next step, each pointing back to the current step as its
		// start step and carrying that step's processer.
		String currentId = wtpInfo.getCurrent().getStepId();
		for(WorkflowStep step:wtpInfo.getNexts()) {
			CountersignOpinion opinion = new CountersignOpinion();
			opinion.setStartStepId(currentId);
			opinion.setStepId(step.getStepId());
			opinion.setProcessor(step.getProcesser());
			WorkflowFactory.getWorkflowManager().saveCountersignOpinion(connection, opinion);
		}
	}
	
	/**
	 * 迁移父会签信息
	 * @param connection
	 * @param current
	 */
	private String moveCountersignInfo(Connection connection, WorkflowStep current) {
		// Collects the ids of descendant countersign steps whose countersign trace is a child of
		// this step's trace, and joins them with commas.
		String stepId = current.getStepId();
		WorkflowStackTrace startTrace = current.getCountersignStepTrace();
		String moveStepIds = "";
		for(WorkflowStep step:current.getAllChildrens()) {
			if (step.getDefinition().isCountersignStep()) {
				WorkflowStackTrace trace = step.getCountersignStepTrace();
				//判断是儿子关系才能移动会签信息
				if (startTrace.isChildNode(trace)) {
					// The comma is only added between entries, so the list never starts with a
					// separator.
					if (!StringUtils.isEmpty(moveStepIds)) {
						moveStepIds += ",";
					}
					moveStepIds += step.getStepId();
				}
			}
		}
		// The step's own id is appended only when at least one child qualified; for example
		// children A and B under C give "A,B,C", while no children give an empty string and
		// nothing is moved.
		if (!StringUtils.isEmpty(moveStepIds)) {
			moveStepIds += "," + stepId;
			WorkflowFactory.getWorkflowManager().moveCountersignInfo(connection, moveStepIds);
		}
		return moveStepIds;
	}
	
	/**
	 * 保存会签信息
	 * @param connection
	 * @param command
	 */
	private CountersignInfo saveCountersignInfo(Connection connection, WorkflowCommand command) {
		CountersignInfo countersignInfo = new CountersignInfo();
		// Processers come from the first transition-info entry only; their order is kept, and for
		// serial countersigns getEndorseProcessor indexes into this list by trace depth.
		List<WorkflowProcesser> processers = command.getTransitionInfo().get(0).getProcessers();
		List<String> processors = new ArrayList<String>();
		for(WorkflowProcesser processer:processers) {
			processors.add(processer.getUserId());
		}
		countersignInfo.setStepId(command.getStepId());
		// A missing or unknown TYPE attribute makes valueOf throw; the exception is swallowed and
		// the countersign defaults to PARALLEL.
		try {
			countersignInfo.setType(CountersignType.valueOf(command.getAttribute("TYPE")));
		} catch (Exception e) {
			countersignInfo.setType(CountersignType.PARALLEL);
		}
		// STATUS and ACTIVE_POINT are stored as given; processCountersignStep later reads them
		// back through the cache ("WAIT", "SINGLE").
		countersignInfo.setStatus(command.getAttribute("STATUS"));
		countersignInfo.setActivePoint(command.getAttribute("ACTIVE_POINT"));
		countersignInfo.setProcessors(processors);
		countersignInfo.setOpinionProcessor(command.getAttribute("OPINION_PROCESSOR"));
		WorkflowFactory.getWorkflowManager().saveCountersignInfo(connection, countersignInfo);
		return countersignInfo;
	}
	
	/**
	 * 计算会签人员
	 * @param connection
	 * @param transition
	 * @return
	 */
	private WorkflowTransPersInfo calculateProcessers(Connection connection, WorkflowTransition transition) {
		WorkflowCommand command = transition.getCommand();
		List<WorkflowStep> steps = null;
		WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
		// Step info is loaded before the current step is checked, so the state used for validation
		// is the freshly loaded one.
		this.loadStepInfo(connection);
		
		WorkflowStep current = transition.getCurrent();

		// A null or finished current step is rejected before any next steps are produced.
		if (current == null) {
			throw new IllegalArgumentException("需要流转的步骤不存在，编号是["
					+ command.getStepId() + "]");
		}

		if (!current.isCurrentStep()) {
			throw new WorkflowException(
					"需要流转的步骤已经办理完毕，无法流转！编号是["
							+ command.getStepId() + "]");
		}
		
		
		// Next steps come from the inherited finishSingleMasterStep; the countersign and
		// joint-process branches of processDefaultTransition below can shape them.
		steps = finishSingleMasterStep(connection, transition);

		wtpInfo.setCurrent(current);
		wtpInfo.setNexts(steps);
		return wtpInfo;
	}
	
	/**
	 *  流转的默认执行方式 比如直接下一个步骤，或者选中，或者发回等
	 */
	@Override
	protected List<WorkflowStep> processDefaultTransition(
			WorkflowCommand command, WorkflowStep current,
			WorkflowTransitionInfo transInfo) {
		
		// Overrides default routing so that a countersign or joint-process target fans out into
		// one step per processer instead of a normal transition.
		IWorkflowStepDefinition stepDef = this.workflowDefinition.findStepDefinition(transInfo.getStepDefId());
		
		//判断是否是会签步骤
		String countersignCommand = command.getAttribute("COUNTERSIGN_COMMAND");
		//判断是否是会办步骤
		String jointProcessCommand = command.getAttribute("JOINT_PROCESS_COMMAND");
		// 下一步是会签步骤
		if (stepDef.isCountersignStep() && 
				(countersignCommand != null) && 
				("COUNTERSIGN".equals(countersignCommand) || 
						"ENDORSE".equals(countersignCommand))) {
			List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
			// Two traces are prepared: master steps get the old stack plus the current id, other
			// steps get a copy of the old stack. For example old [S1] with current S2 gives master
			// [S1,S2] and branch [S1]; with no old stack, master [S2] and an empty branch.
			WorkflowStackTrace oldStack = current.getStackTrace();
			WorkflowStackTrace stackTrace = null;
			WorkflowStackTrace branchStackTrace = null;

			if (oldStack == null) {
				stackTrace = new WorkflowStackTrace(current.getStepId());
				branchStackTrace = new WorkflowStackTrace();
			} else {
				stackTrace = oldStack.clone();
				stackTrace.push(current.getStepId());
				branchStackTrace = oldStack.clone();
			}

			// Same fallback as saveCountersignInfo: an unreadable TYPE means PARALLEL.
			CountersignType type = CountersignType.PARALLEL;
			try {
				type = CountersignType.valueOf(command.getAttribute("TYPE"));
			} catch (Exception e) {
			}
			/**
			 * 串行加签的情况
			 */
			if (type == CountersignType.SERIAL) {
					WorkflowStep step = this.fillWorkflowStep(stepDef, this.getWorkflowInfo()
							.getWorkflowId(), transInfo.getProcessers().get(0), command.getProcesser());

					// Each new step is marked underway with the current step as its feedback
					// parent, which is how a later return knows where it came from.
					step.setFeedbackType(FeedbackType.MakeUnderway());
					step.getFeedbackType().setParent(current);
					step.setStackTrace(branchStackTrace);
					steps.add(step);
			} else {			
				// A parallel countersign creates one step per processer, all at once.
				for (WorkflowProcesser processer : transInfo.getProcessers()) {
					WorkflowStep step = this.fillWorkflowStep(stepDef, this.getWorkflowInfo()
							.getWorkflowId(), processer, command.getProcesser());

					// setup for feedback point and stack trace
					step.setFeedbackType(FeedbackType.MakeUnderway());
					step.getFeedbackType().setParent(current);

					if (step.getProcessType() == ProcessType.MULTI_MASTER) {
						step.setStackTrace(stackTrace);
					} else {
						step.setStackTrace(branchStackTrace);
					}

					steps.add(step);
				}
			}
			
			// With STATUS "WAIT" the initiating step is parked as waiting, so
			// processCountersignStep can reactivate it later; any other status finishes it.
			String status = command.getAttribute("STATUS");
			if("WAIT".equals(status)) {
				//设置等待返回类型
				current.setFeedbackType(FeedbackType.MakeWait());
			}else {//设置正常结束返回类型
				current.setFeedbackType(FeedbackType.MakeFinish());
			}
			return steps;
		}
		// 下一步是会办步骤
		else if (stepDef.isJointProcessStep() && 
				(jointProcessCommand != null) &&
				"JOINT_PROCESS_TRANSITION".equals(jointProcessCommand)) {
			List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
			WorkflowStackTrace oldStack = current.getStackTrace();
			WorkflowStackTrace stackTrace = null;
			WorkflowStackTrace branchStackTrace = null;

			if (oldStack == null) {
				stackTrace = new WorkflowStackTrace(current.getStepId());
				branchStackTrace = new WorkflowStackTrace();
			} else {
				stackTrace = oldStack.clone();
				stackTrace.push(current.getStepId());
				branchStackTrace = oldStack.clone();
			}
			for (WorkflowProcesser processer : transInfo.getProcessers()) {
				WorkflowStep step = this.fillWorkflowStep(stepDef, this.getWorkflowInfo()
						.getWorkflowId(), processer, command.getProcesser());

				// setup for feedback point and stack trace
				step.setFeedbackType(FeedbackType.MakeUnderway());
				step.getFeedbackType().setParent(current);

				if (step.getProcessType() == ProcessType.MULTI_MASTER) {
					step.setStackTrace(stackTrace);
				} else {
					step.setStackTrace(branchStackTrace);
				}

				steps.add(step);
			}
			// The initiating step is always set to wait for feedback here; there is no STATUS
			// option as in the countersign branch.
			current.setFeedbackType(FeedbackType.MakeWaitFeedback());
			
			return steps;
		}
		
		// Any other target or command uses the inherited default routing.
		return super.processDefaultTransition(command, current, transInfo);

	}
	
	/**
	 * 加签
	 */
	@Override
	public List<WorkflowStep> endorse(Connection connection, WorkflowTransition transition) {
		// Same order as countersign, except that processers come from autoCalculateProcessers and
		// no opinion rows are written.
		WorkflowCommand command = transition.getCommand();
		
		/**
		 * 加签将自己的父步骤信息全部迁移，这样会方便管理会签信息
		 */
		String stepIds = this.moveCountersignInfo(connection, transition.getCurrent());
		if (!StringUtils.isEmpty(stepIds)) {
			CountersignCache.getInstance().removeCountersignInfos(stepIds);
		}
		this.saveCountersignInfo(connection, command);
		WorkflowTransPersInfo wtpInfo = this.autoCalculateProcessers(transition);
				 
		return this.saveTransition(connection, transition.getCommand(), wtpInfo, "ENDORSE");
	}
	
	/**
	 * 会签返回
	 * @param connection
	 * @param command
	 * @return
	 */
	protected List<WorkflowStep> feedback(Connection connection, WorkflowCommand command) {
		List<WorkflowStep> steps = null;
		// A null connection means this call owns the transaction: it opens one with auto-commit
		// off, commits on success, rolls back on any exception and closes it in finally. A
		// supplied connection is left for the caller to commit or close.
		boolean hasConnection = (connection != null);
		
		try {
			if (!hasConnection) {
				connection = this.dao.getConnection();
				connection.setAutoCommit(false);
			}
			
			// beforeFeedback sets COUNTERSIGN_COMMAND to FEEDBACK on the command;
			// processCountersignStep relies on that value, so it must run before saveTransition.
			WorkflowTransition transition = this.beforeFeedback(connection, command);
			WorkflowConsole.getInstance().checkCountersignCommand(transition);

			WorkflowTransPersInfo wtpInfo = this.calculateFeedbackProcessers(connection, transition);
			steps = this.saveTransition(connection, command, wtpInfo, "FEEDBACK");
			
			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			
			// Every failure, a WorkflowException included, is wrapped in a new WorkflowException
			// with this prefix.
			throw new WorkflowException("会签返回发生异常:" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.close(connection);
			}
		}
		return steps;
	}
		
	/**
	 * 计算会签返回人员
	 * @param connection
	 * @param transition
	 * @return
	 */
	private WorkflowTransPersInfo calculateFeedbackProcessers(Connection connection, WorkflowTransition transition) {
		WorkflowCommand command = transition.getCommand();
		List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
		WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
		// The current step is validated after step info is loaded; it is then marked finished,
		// because a feedback always closes the returning step.
		this.loadStepInfo(null);
		
		WorkflowStep current = transition.getCurrent();

		if (current == null) {
			throw new IllegalArgumentException("需要流转的步骤不存在，编号是["
					+ command.getStepId() + "]");
		}

		if (!current.isCurrentStep()) {
			throw new WorkflowException(
					"需要流转的步骤已经办理完毕，无法流转！编号是["
							+ command.getStepId() + "]");
		}
		
		//设置办结返回类型
		current.setFeedbackType(FeedbackType.MakeFinish());
		// The return target is the step that opened this countersign level; without it there is
		// nowhere to return and the call fails.
		WorkflowStep previousStep = this.getPreviousStep(current);
		
		if (previousStep == null) {
			throw new WorkflowException("获取返回的上一步骤信息不存在!不能返回!");
		}
		IWorkflowStepDefinition stepDefinition = previousStep.getDefinition();
		
		// At the outermost level (trace size 1) or for a serial countersign, a feedback step
		// configured on the definition overrides the previous step's definition.
		if (current.getCountersignStepTrace().size() == 1 || this.isSerialCountersign(current)) {
			String feedbackStepId = current.getDefinition().getFeedbackStepId();
			if (!StringUtils.isEmpty(feedbackStepId)) {
				stepDefinition = this.workflowDefinition.findStepDefinition(feedbackStepId);
			}
		}
		
		String processor = previousStep.getProcesser();
		// A non-empty OPINION_PROCESSOR saved on the initiator's CountersignInfo replaces the
		// previous step's processer as recipient; any exception during the lookup is ignored and
		// the previous processer is kept.
		try {
			String opinionProcessor = CountersignCache.getInstance().getCountersignInfo(previousStep.getStepId()).getOpinionProcessor();
			if (!StringUtils.isEmpty(opinionProcessor)) {
				processor = opinionProcessor;
			}
		} catch (Exception e) {}
		
		// The return is always one single-master step, for one person.
		WorkflowStep step = this.fillWorkflowStep(stepDefinition, this.getWorkflowInfo()
				.getWorkflowId(), new WorkflowProcesser(processor, ProcessType.SINGLE_MASTER), command.getProcesser());

		// setup for feedback point and stack trace
		step.setFeedbackType(FeedbackType.MakeUnderway());
		step.getFeedbackType().setParent(current);
		steps.add(step);		 
		wtpInfo.setCurrent(current);
		wtpInfo.setNexts(steps);
		
		return wtpInfo;
	}
	
	/**
	 * 会签返回预处理
	 */
	public WorkflowTransition beforeFeedback(Connection connection,
			WorkflowCommand command) {
		
		WorkflowStep current = this.loadWorkflowStep(connection, command
				.getStepId());

		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会签反馈预处理，只有当前正在办理的步骤才能进行会签反馈，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		
		/**
		 * TODO 设置当前步骤意见。
		 */
		String opinion = "";
		// An empty opinion is replaced by the configured platform.workflow.opinonMessage value, or
		// "办理完毕" when that is unset.
		if(StringUtils.isEmpty(command.getOpinion())) {
			opinion = Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕");
		}else {
			opinion = command.getOpinion();
		}
		
		// Any existing description is kept in front, separated by "#####", so description "A" and
		// opinion "B" become "A#####B".
		if (StringUtils.isEmpty(current.getDescription())) {
			command.setOpinion(opinion);
		}else {
			command.setOpinion(current.getDescription() + "#####" + opinion);
		}
		
		WorkflowTransition transition = null;
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		// Marks the command as a FEEDBACK so that the shared save path treats it as a countersign
		// return.
		command.setAttribute("COUNTERSIGN_COMMAND", "FEEDBACK");
		return transition;
	}
	
	@Override
	public List<WorkflowStep> transition(Connection connection, WorkflowTransition transition) {
		
		// Same ownership rule as feedback: only a connection opened here is committed, rolled back
		// and closed here.
		boolean hasConnection = (connection != null);
		List<WorkflowStep> steps = null;
		
		try {
			if (!hasConnection) {
				connection = this.dao.getConnection();
				connection.setAutoCommit(false);
			}
			
			WorkflowCommand tcommand = transition.getCommand();
			
			//判断是否是错误的预处理转向信息
			if (!StringUtils.isEmpty(transition.getValidateCode())) {		
				String validateCode = this.getValidateCode(tcommand.getStepId());
				if (!validateCode.equals(transition.getValidateCode())) {
					throw new WorkflowException("流程状态已经发生了改变，请重新流转!");
				}
			}
			
			// The current step is reloaded on this connection and replaces the one held by the
			// transition, so later checks see fresh state.
			WorkflowStep current = this.loadWorkflowStep(connection, tcommand.getStepId());
			transition.setCurrent(current);
			
			// 预处理命令验证处理
			WorkflowConsole.getInstance().checkTransitionCommand(tcommand, WorkflowCommandType.TRANSITION);
			
			/**
			 * TODO 设置当前步骤意见。
			 */
			String opinion = tcommand.getOpinion();
			
			// Unlike beforeFeedback, the opinion is used as given with no default, and the
			// existing description is prefixed with "#####" only when it is non-empty.
			if (!StringUtils.isEmpty(transition.getCurrent().getDescription())) {
				tcommand.setOpinion(transition.getCurrent().getDescription() + "#####" + opinion);
			}
			
			//判断是否有会签命令
			if (tcommand.getAttributes().containsKey("COUNTERSIGN_COMMAND")) {
				WorkflowConsole.getInstance().checkCountersignCommand(transition);
				String countersignCommand = tcommand.getAttribute("COUNTERSIGN_COMMAND");
				//在这里会签就要判断是否有关联任务，如果有关联任务报错
				if ("COUNTERSIGN".equals(countersignCommand)) {
					//判断是否但步骤没有启动的流程参考状态
					if (current.getDefinition().isLimitTransition() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
						throw new WorkflowException("尚有关联的任务未办理完,不能流转!");
					}
					this.countersign(connection, transition);
				} else if ("ENDORSE".equals(countersignCommand)) {
					this.endorse(connection, transition);
				} else {
					// Any value other than COUNTERSIGN or ENDORSE is rejected.
					throw new WorkflowException("传入会签命令参数不正确->[" + countersignCommand + "]");
				}
			} 
			//判断是否有会办命令
			else if(tcommand.getAttributes().containsKey("JOINT_PROCESS_COMMAND")) {
				WorkflowConsole.getInstance().checkJointProcessCommand(transition);
				String jointProcessCommand = tcommand.getAttribute("JOINT_PROCESS_COMMAND");
				//在这里会办就要判断是否有关联任务，如果有关联任务报错
				if ("JOINT_PROCESS".equals(jointProcessCommand)) {
					//判断是否但步骤没有启动的流程参考状态
					if (current.getDefinition().isLimitTransition() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
						throw new WorkflowException("尚有关联的任务未办理完,不能流转!");
					}
					this.jointProcess(connection, transition);
				} else if ("JOINT_PROCESS_TRANSITION".equals(jointProcessCommand)) {
					this.jointProcessTransition(connection, transition);
				} else {
					throw new WorkflowException("传入会办命令参数不正确->[" + jointProcessCommand + "]");
				}
			}
			else {
			
				//判断是否但步骤没有启动的流程参考状态
				if (current.getDefinition().isLimitTransition() && WorkflowFactory.isExistRelateWorkflow(connection, current.getStepId())) {
					throw new WorkflowException("尚有关联的任务未办理完,不能流转!");
				}
				
				//如果下一环节启动子流程
				if (WorkflowFactory.getWorkflowReference().isNeedStartWorkflowReference(connection, transition.getCurrent())) {									
					this.startWorkflowRefrence(connection, transition);
				}else {
					WorkflowTransPersInfo wtpInfo = this
							.autoCalculateProcessers(transition);

					// 保存转向信息
					steps = this.saveTransition(connection, tcommand, wtpInfo);
					
					//如果有上级流程，更新父流程状态。子流程结束了以后都需要更新父流程信息
					if (this.getWorkflowInfo().isExistsUnderwayParent() ) {
						WorkflowFactory.getWorkflowReference().callBackMainWorkflow(this, transition.getCurrent());
					}
				}
			}

			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			
			throw new WorkflowException("流程流转时发生异常：" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.close(connection);
			}
		}
		
		// Only the normal save path assigns steps; the countersign, joint-process and sub-workflow
		// paths return null.
		return steps;
	}
	
	/**
	 * 保存会签或者普通命令预处理信息
	 * @param connection
	 * @param command
	 * @param wtpInfo
	 * @param scommand
	 * @return
	 */
	public List<WorkflowStep> saveTransition(Connection connection, WorkflowCommand command, WorkflowTransPersInfo wtpInfo, String scommand) {
		// Owns the connection only when given null, and then opens it from WorkflowFactory's data
		// source.
		boolean hasConnection = (connection != null);
		
		try {
			if (!hasConnection) {
				connection = this.dao.getConnection(WorkflowFactory.getDataSource());
				connection.setAutoCommit(false);
			}
			
			WorkflowStep current = wtpInfo.getCurrent();

			// 这个判断只是防御而已，程序运行正常的话不会执行
			if (current == null) {
				throw new IllegalArgumentException("需要流转的步骤不存在，编号是["
						+ command.getStepId() + "]");
			}

			if (!current.isCurrentStep()) {
				throw new WorkflowException(
						"需要流转的步骤已经办理完毕，无法流转！编号是["
								+ command.getStepId() + "]");
			}
			
			// The current step is stamped with the acting processer, the same timestamp for
			// modification and end, the command's opinion as description and its signature.
			current.setXgr(command.getProcesser());
			current.setXgsj(new Date());
			current.setDescription(command.getOpinion());
			current.setSignature(command.getSignature());
			current.setEnd(current.getXgsj());

			// Persists the current step according to its feedback type and stores or reuses the
			// next steps.
			this.saveTransition(connection, current, wtpInfo.getNexts(), command);
			
			// For a JOINT_PROCESS command, the other multi-master steps are closed as well.
			if ("JOINT_PROCESS".equals(scommand)) {
				this.multiTransitionProcess(connection, current, command);
			}
			
			IWorkflowHandlerAdapter workflowHandler = new WorkflowHandlerAdapter();
			//处理会签或者普通流转
			if ("COUNTERSIGN".equals(scommand) || "JOINT_PROCESS".equals(scommand)) {
				workflowHandler.countersignProcessor(connection, this, command, wtpInfo);
			} else if("ENDORSE".equals(scommand) || "JOINT_PROCESS_TRANSITION".equals(scommand)) {
				workflowHandler.endorseProcessor(connection, this, command, wtpInfo);
			} else if ("FEEDBACK".equals(scommand) || "JOINT_PROCESS_FEEDBACK".equals(scommand)) {
				workflowHandler.feedbackProcessor(connection, this, command, wtpInfo);
				//如果是会签，且最后返回的时候触发lastFeedbackProcessor 
				if (current.getDefinition().isCountersignStep()) {
					WorkflowStackTrace trace = current.getCountersignStepTrace();
					//判断返回的步骤是最后的会签步骤
					if (trace.size() == 1 || this.isSerialCountersign(current)) {
						workflowHandler.lastFeedbackProcessor(connection, this, command, wtpInfo);
					}
				}else if(current.getDefinition().isJointProcessStep()) {//如果是会办
					WorkflowStackTrace trace = current.getJointProcessStepTrace();
					if (trace.size() == 1) {
						workflowHandler.lastFeedbackProcessor(connection, this, command, wtpInfo);
					}
				}
				
			}else {
				workflowHandler.transitionProcessor(connection, this, command, wtpInfo);
			}
			
			// The short message is sent inside the same transaction, after all handlers have run.
			this.sendShortMessage(command, wtpInfo);
			
			if (!hasConnection) {
				connection.commit();
			}

		} catch(WorkflowException we) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw we;
		} catch (PlatformException pe) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw pe;
		} catch (Exception e) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			throw new WorkflowException(e);
		} finally {
			if (!hasConnection) {
				CloseUtils.closeConnections(connection);
			}
		}
		
		// Returns the next steps; the protected saveTransition may have replaced their ids with
		// those of reused underway steps.
		return wtpInfo.getNexts();
	}

	private void multiTransitionProcess(Connection connection,
			WorkflowStep current, WorkflowCommand command) {
		// Only when the current step is a multi-master step and its process definition uses
		// SINGLE_PROCESS does one master's action finish the others.
		if (current.getProcessType() == ProcessType.MULTI_MASTER
				&& current.getDefinition().getProcDefinition().getMultiType() == MultiProcessType.SINGLE_PROCESS) {
			List<WorkflowStep> steps = this.findMutiMasterWorkflowSteps(current);
			if (!BeanUtils.emptyCollection(steps)) {
				for (WorkflowStep tempStep : steps) {
					// 跳过自身办理主办步骤
					if (tempStep.getStepId().equals(current.getStepId())) {
						continue;
					}
					// Each other master step is marked finished and stamped with the acting
					// processer; with null steps, the save below persists only that step and
					// returns before the command is read.
					tempStep.setFeedbackType(FeedbackType.MakeFinish());

					tempStep.setXgr(command.getProcesser());
					tempStep.setXgsj(new Date());
					this.saveTransition(connection, tempStep, null, null);
				}
			}
		}
	}
	
	/**
	 * 保存会签转向信息
	 * @param connection 连接
	 * @param current 当前步骤
	 * @param steps 流转集合
	 */
	protected void saveTransition(Connection connection, WorkflowStep current, List<WorkflowStep> steps, WorkflowCommand command) {
		
		// A feedback type is required. MakeFinish, MakeWait and MakeWaitFeedback all persist the
		// current step; any other type leaves it unsaved here.
		if (current.getFeedbackType() == null) {
			throw new IllegalStateException("未指定待流转节点的下一步处理信息，请指定反馈信息!");
		}
		
		// 完成结束的步骤以及保存后面的步骤.
		// 如果流转到多个实例就要看一下是否是单条件还是全部满足
		if (current.getFeedbackType().getType() == FeedbackType.Type.MakeFinish) {
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		} else if (current.getFeedbackType().getType() == FeedbackType.Type.MakeWait) {
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}else if(current.getFeedbackType().getType() == FeedbackType.Type.MakeWaitFeedback) {
			WorkflowFactory.getWorkflowManager().processStep(connection, current);
		}

		// With no next steps, only the current step is handled.
		if (BeanUtils.emptyCollection(steps)) {
			return;
		}

		for (WorkflowStep step : steps) {
			boolean continueThis = false;
			WorkflowStep stepTemp = null;
			// 是否需要流转到之前的步骤中--需要满足一下条件
			// 如果是单条件就需要判断是否存在，如果存在，就不产生了
			if (step.getFeedbackType().getType() == FeedbackType.Type.MakeUnderway) {
				stepTemp = WorkflowFactory.getWorkflowManager()
						.loadUnderwayStep(connection, step.getWorkflowId(),
								step.getStepDefId(), step.getProcesser());
				continueThis = stepTemp != null && stepTemp.isCurrentStep()
						&& stepTemp.getState() == WorkflowStepState.Underway
						&& stepTemp.getProcessType().isMaster()
						&& step.getProcessType().isMaster();
			}

			// New steps are routed by which command attribute is non-empty, countersign first,
			// then joint-process, else a plain save; each new step also updates the workflow
			// status to the target definition's status code.
			if (!continueThis) {
				//会签的步骤要存放 步骤跟踪信息
				if (!StringUtils.isEmpty(command.getAttribute("COUNTERSIGN_COMMAND"))) {
					this.processCountersignStep(connection, current, step, command);
				}
				
				//会办步骤要存放 步骤跟踪信息
				else if (!StringUtils.isEmpty(command.getAttribute("JOINT_PROCESS_COMMAND"))) {
					this.processJointProcessStep(connection, current, step, command);
				}
				//普通流转
				else {
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
				}
				
				String currentStatusCode = this.workflowDefinition.findStepDefinition(step.getStepDefId()).getStatusCode();
				WorkflowFactory.getWorkflowManager().updateWorkflowStatus(connection, this.getWorkflowInfo().getWorkflowId(), 
						currentStatusCode, current.getProcesser());

			} else {
				// A reused step saves nothing; the new step only takes the existing step id, so
				// callers see the real id.
				step.setStepId(stepTemp.getStepId());
			}
		}
	}
	
	/**
	 * 处理会签步骤
	 * @param connection
	 * @param current
	 * @param step
	 * @param command
	 */
	private void processCountersignStep(Connection connection, WorkflowStep current, WorkflowStep step, WorkflowCommand command) {
		// The countersign trace of the current step drives all three commands; the trace stored on
		// the new step records which initiators it must return through.
		WorkflowStackTrace countersignStepTraceOld = current.getCountersignStepTrace();
		WorkflowStackTrace countersignStepTraceNew = null;
		String countersignCommand = command.getAttribute("COUNTERSIGN_COMMAND");
		
		/**
		 *  步骤会签跟踪记录处理一下
		 *  情况一：单步骤会签
		 *  	1) 获取当前步骤 de 会签信息，如果是串行会签，就要判断是否还有待处理会签 如果有，将其处于办理状态，反之，继续流转即可。
		 *  	2) 如果已经处于当前串行会签流程最后了--这个时候需要处理一下活跃时间点
		 *  情况二：多步骤会签
		 *  	1)如果多步骤会签的情况为 单步骤触发，如果被会签的多个人有一个人流转，其他人的会签流程全部撤销
		 *  	2)判断是否需要处于等待状态，如果所有而会签步骤都流转了，需要将等待状态删除
		 *  
		 */
		if ("COUNTERSIGN".equals(countersignCommand)) {
			
			// COUNTERSIGN starts a fresh level: the new step's trace holds only the current step
			// id, whatever trace the current step had.
			countersignStepTraceNew = new WorkflowStackTrace(current.getStepId());

			step.setCountersignStepTrace(countersignStepTraceNew);
			
			WorkflowFactory.getWorkflowManager().processStep(connection, step);

		} else if ("ENDORSE".equals(countersignCommand)) {
			
			// ENDORSE nests one level deeper: for example old [A] with current B gives [A,B].
			countersignStepTraceNew = countersignStepTraceOld.clone();
			
			countersignStepTraceNew.push(current.getStepId());
			
			step.setCountersignStepTrace(countersignStepTraceNew);

			WorkflowFactory.getWorkflowManager().processStep(connection, step);
			
		} else if ("FEEDBACK".equals(countersignCommand)) {
			// 1) 判断是否是当前的会签信息是否是串行类型
			if (this.isSerialCountersign(current)) {
				CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTraceOld.getFirst());
				String status = countersignInfo.getStatus();
				/**
				 * 串行会签的情况下
				 */
				if ("WAIT".equals(status)) {
					for (WorkflowStep step1 : this.getWorkflowSteps()) {
						if (step1.getStepId().equals(countersignStepTraceOld.getFirst()) 
								&& step1.getState() == WorkflowStepState.Wait) {
							WorkflowFactory.getWorkflowManager().activeWaitWorkflowStep(connection, step1.getStepId());
							break;
						}
					}
				}else {
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
				}
			} else {
				// A parallel return pops the top entry from a copy of the trace, which is the step
				// that opened this level; for example [A,B] reads B's info and gives the new step
				// trace [A].
				countersignStepTraceNew = countersignStepTraceOld.clone();
				CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTraceNew.pop());
				String active = countersignInfo.getActivePoint();
				String status = countersignInfo.getStatus();
				step.setCountersignStepTrace(countersignStepTraceNew);
				
				//判断是否存在待处理的兄弟节点步骤
				boolean noActiveBrother = true;
				//情况一：不需要跟踪活跃时间点
				if ("SINGLE".equals(active)) {
					
				} else {
					//判断是否存在待处理的兄弟节点步骤
					for (WorkflowStep step1 : this.getWorkflowSteps()) {
						if (current.getStepId().equals(step1.getStepId())) {
							continue;
						}
						// Any other current step whose trace is a brother or child of this one
						// means the level is still open, and nothing more is done for this return.
						if (countersignStepTraceOld.isBrotherOrChildNode(step1.getCountersignStepTrace()) 
								&& step1.isCurrentStep()) {
							noActiveBrother = false;
							break;
						}
					}
				}
				//不存在未处理的兄弟节点了
				if (noActiveBrother) {
					WorkflowStep step1 = null;
					//判断是否等待状态，如果不是等待状态，父步骤已经完成了，就不在需要等待
					if("WAIT".equals(status)) {
						for (WorkflowStep step2 : this.getWorkflowSteps()) {
							if (step2.getStepId().equals(countersignStepTraceOld.peek())) {
								step1 = step2;
								if (step2.getState() == WorkflowStepState.Wait) {
									WorkflowFactory.getWorkflowManager().activeWaitWorkflowStep(connection, step2.getStepId());
									break;				
								}
							}
						}
					}else {
						WorkflowFactory.getWorkflowManager().processStep(connection, step);
					}
					
					//如果跟踪信息size = 1,说明处于当前会签的最后一个步骤处理完毕
					if (countersignStepTraceOld.size() == 1) {
						//判断等待步骤是否还存在
						if (step1 == null) {
							//判断是否存在该步骤的等待会签信息，没有就直接便利之前会签的步骤查看是否存在如果存在就将其迁移，不存在就自己迁移会签信息
							if ( !"WAIT".equals(status)) {
								for (WorkflowStep step2 : this.getWorkflowSteps()) {
									if (step2.getStepId().equals(countersignStepTraceOld.peek())) {
										step1 = step2;
										break;
									}
								}
							}					
						}
						String stepIds = this.moveCountersignInfo(connection, step1);
						if (!StringUtils.isEmpty(stepIds)) {
							CountersignCache.getInstance().removeCountersignInfos(stepIds);
						}
					}
				}
			}			
			// A COUNTERSIGN_OPINION attribute is recorded for both serial and parallel returns,
			// whichever branch ran above.
			String opinion = command.getAttribute("COUNTERSIGN_OPINION");
			if (!StringUtils.isEmpty(opinion)) {
				this.updateCountersignOpinion(connection, current, opinion);
			}
		} else {
			throw new WorkflowException("没有获取到会签命令!");
		}
	}
	
	/**
	 * 更新会签反馈意见
	 * @param connection
	 * @param current
	 * @param opinion
	 */
	private void updateCountersignOpinion(Connection connection, WorkflowStep current, String opinion) {
		// Appends a child entry (text, step id, processer) to the cached opinion record of the
		// current step and persists it.
		CountersignOpinion countersignOpinion = CountersignCache.getInstance().getCountersignOpinion(current);
		CountersignOpinion.Child child = countersignOpinion.createChild();
		child.setOpioion(opinion);
		child.setStepId(current.getStepId());
		child.setProcessor(current.getProcesser());
		WorkflowFactory.getWorkflowManager().updateCountersignOpinion(connection, child);
	}
	
	/**
	 * 获取加签办理人员
	 * @param current
	 * @return
	 */
	public String getEndorseProcessor(WorkflowStep current) {
		WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace();
		// Only serial countersigns keep an ordered processer list; any other type is rejected.
		CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTrace.getFirst());
		if (countersignInfo.getType() != CountersignType.SERIAL) {
			throw new WorkflowException("不是串行会签!");
		}
		List<String> processors = countersignInfo.getProcessors();
		int size = countersignStepTrace.size(); 
		// The trace depth is the index of the next processer: with [u1,u2,u3] a depth of 1 gives
		// u2, and a depth of 3 gives null because the list is exhausted.
		if (processors.size() < size + 1) {
			return null;
		} else {
			return processors.get(size);
		}
	}
	
	/**
	 * 获取返回状态的上一步骤信息
	 * @param current
	 * @return
	 */
	public WorkflowStep getPreviousStep(WorkflowStep current) {
		WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace().clone();
		String stepId = "";
		// A serial countersign returns to the outermost initiator (first entry); a parallel one
		// returns to the innermost (top entry). Null means that step is not among the loaded
		// steps.
		if (this.isSerialCountersign(current)) {
			stepId = countersignStepTrace.getFirst();
		} else {
			stepId = countersignStepTrace.peek();
		}
		for(WorkflowStep step1:this.getWorkflowSteps()) {
			if (stepId.equals(step1.getStepId())) {
				return step1;
			}
		}
		return null;
	}
	
	/**
	 * 获取会签类型
	 * @param current
	 * @return
	 */
	protected CountersignType getCountersignType(WorkflowStep current) {
		// Only valid on countersign steps; calling it elsewhere throws.
		if (!current.getDefinition().isCountersignStep()) {
			throw new WorkflowException("不能在不是会签的步骤上调用获取会签类型操作!");
		}
		
		WorkflowStackTrace countersignStepTrace = current.getCountersignStepTrace();	
		CountersignInfo countersignInfo = CountersignCache.getInstance().getCountersignInfo(countersignStepTrace.getFirst());
		CountersignType type = CountersignType.PARALLEL;
		// Any exception while reading the type, for example when no info is cached for the first
		// trace entry, leaves the default PARALLEL.
		try {
			type = countersignInfo.getType();
		} catch (Exception e) {
		}
		
		return type;
	}
	
	/**
	 * 判断是不是串行会签
	 * @param current
	 * @return
	 */
	protected boolean isSerialCountersign(WorkflowStep current) {
		return this.getCountersignType(current) == CountersignType.SERIAL;
	}

	/**
	 * 会办
	 */
	@Override
	public List<WorkflowStep> jointProcess(Connection connection, WorkflowTransition transition) {
		// Saves the joint-process info, computes processers, writes one opinion row per new step
		// and persists with JOINT_PROCESS; unlike countersign(), no earlier records are moved or
		// evicted.
		WorkflowCommand command = transition.getCommand();
		
		this.saveJointProcessInfo(connection, command);
		WorkflowTransPersInfo wtpInfo = this.calculateProcessers(connection, transition);//计算人员
		this.saveJointProcessOpinion(connection, wtpInfo);//保存会办意见			
		return this.saveTransition(connection, command, wtpInfo, "JOINT_PROCESS");
	}
	
	/**
	 * 保存会办信息
	 * @param connection
	 * @param command
	 */
	private JointProcessInfo saveJointProcessInfo(Connection connection, WorkflowCommand command) {
		JointProcessInfo jointProcessInfo = new JointProcessInfo();
		// Processers come from the first transition-info entry only.
		List<WorkflowProcesser> processers = command.getTransitionInfo().get(0).getProcessers();
		List<String> processors = new ArrayList<String>();
		for(WorkflowProcesser processer:processers) {
			processors.add(processer.getUserId());
		}
		jointProcessInfo.setStepId(command.getStepId());
		jointProcessInfo.setProcessors(processors);
		//是否需要收集意见
		jointProcessInfo.setCollect("1".equals(command.getAttribute("IS_COLLECT")));
		jointProcessInfo.setOpinionProcessor(command.getAttribute("OPINION_PROCESSOR"));
		WorkflowFactory.getWorkflowManager().saveJointProcessInfo(connection, jointProcessInfo);
		return jointProcessInfo;
	}
	
	/**
	 * 保存会办意见
	 * @param connection
	 * @param wtpInfo
	 */
	private void saveJointProcessOpinion(Connection connection, WorkflowTransPersInfo wtpInfo) {
		String currentId = wtpInfo.getCurrent().getStepId();
		for(WorkflowStep step:wtpInfo.getNexts()) {
			JointProcessOpinion opinion = new JointProcessOpinion();
			opinion.setStartStepId(currentId);
			opinion.setStepId(step.getStepId());
			opinion.setProcessor(step.getProcesser());
			//记录步骤的处理类型
			opinion.setProcessType(step.getProcessType());
			WorkflowFactory.getWorkflowManager().saveJointProcessOpinion(connection, opinion);
		}
	}
	
	/**
	 * 处理会办步骤
	 * @param connection
	 * @param current
	 * @param step
	 * @param command
	 */
	private void processJointProcessStep(Connection connection, WorkflowStep current, WorkflowStep step, WorkflowCommand command) {
		WorkflowStackTrace jointProcessStepTraceOld = current.getJointProcessStepTrace();
		WorkflowStackTrace jointProcessStepTraceNew = null;
		String jointProcessCommand = command.getAttribute("JOINT_PROCESS_COMMAND");
		/**
		 * 会办步骤跟踪记录处理一下
		 * 1、会办出去的情况---在会办流转的时候，处于会办的步骤进行一次流转，所有的结束会办信息都会是等待
		 * 	  这种情况需要将会办的相应步骤信息存入会办流程跟踪中，将其置为等待
		 * 
		 * 2、会办返回的情况---除去上面的情况，会办返回的时候会办步骤可以有下面几种情况
		 * 	  1) 返回的时候如果还存在其他没有完成的会办步骤，，就将自己置为"部分返回"，下一步骤需要更新为对应的"部分返回"状态
		 * 	  2) 如果是最后一个会办步骤的时候返回的，那么这个结束，并将该会办步骤置为"AL_FEEDBACK"
		 */
		if ("JOINT_PROCESS".equals(jointProcessCommand)) {
			// JOINT_PROCESS starts a fresh level rooted at the current step;
			// JOINT_PROCESS_TRANSITION pushes the current id onto a copy of the old trace.
			jointProcessStepTraceNew = new WorkflowStackTrace(current.getStepId());

			step.setJointProcessStepTrace(jointProcessStepTraceNew);
			
			WorkflowFactory.getWorkflowManager().processStep(connection, step);

		} else if ("JOINT_PROCESS_TRANSITION".equals(jointProcessCommand)) {
			
			jointProcessStepTraceNew = jointProcessStepTraceOld.clone();
			
			jointProcessStepTraceNew.push(current.getStepId());
			
			step.setJointProcessStepTrace(jointProcessStepTraceNew);

			WorkflowFactory.getWorkflowManager().processStep(connection, step);
			
		} else if ("JOINT_PROCESS_FEEDBACK".equals(jointProcessCommand)) {
			jointProcessStepTraceNew = jointProcessStepTraceOld.clone();
			// Computed once from the old trace: true while another non-reader joint step on the
			// same level is still unfinished.
			boolean isExistNoFeedbackStep = isExistNoFeedbackStep(jointProcessStepTraceOld);
			//跟踪只有一层，返回到会办发起处
			if(jointProcessStepTraceOld.size() == 1){
				//TODO 这里不判断是不是步骤的会办状态
				String feedbackStepDefId = current.getDefinition().getFeedbackStepId();
				if(StringUtils.isEmpty(feedbackStepDefId)){
					String stepId = jointProcessStepTraceOld.getFirst();
					//如果没有配置返回步骤就需要返回第一个步骤
					for(WorkflowStep step1:this.getWorkflowSteps()) {
						if (stepId.equals(step1.getStepId())) {
							feedbackStepDefId = step1.getStepDefId();
						}
					}
				}
				if(StringUtils.isEmpty(feedbackStepDefId)){
					throw new WorkflowException("没有找到返回步骤信息!");
				}
				//isExist true代表已经存在
				boolean isExist = false;
				//判断是否是依次返回了，如果正在办理，就更新办理返回状态,就是单单的部分返回成等待返回状态。部分返回的最后的是我们自己的那个没有变化
				//已经存在的步骤状态就会变成等到返回(所有人都完成了，这个状态就是已经返回状态)
				//依次返回的情况,应该不需要判断返回的时候当前步骤是完成了还是正在办理,
				for(WorkflowStep step1 : this.getWorkflowSteps()){
					if (step1.getStepDefId().equals(feedbackStepDefId) 
							&& step1.getProcesser().equals(step.getProcesser())
							//已经返回但是没有完成还需要更新状态
							&& step1.getState() == WorkflowStepState.SomeFeedback 
							) {	
						isExist = true;
						//只有不存在其他未返回的步骤时才更新
						if(!isExistNoFeedbackStep){
							step1.setState(WorkflowStepState.Underway);
							//更新到工作流步骤集合中
							WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step1);
						}
						break;
					}
				}
				//不存在当前办理人多个并行步骤
				if(!isExist){
						//不存在其它的未完成会办步骤，就生成一个新步骤
					if(!isExistNoFeedbackStep){
						WorkflowFactory.getWorkflowManager().processStep(connection, step);	
					}else{
						WorkflowFactory.getWorkflowManager().processStep(connection, step);
						//已经部分返回，没有结束
						step.setState(WorkflowStepState.SomeFeedback);
						WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step);
					}
				}
				//更新意见表信息
				if(command.getAttribute("JOINT_PROCESS_OPINION")!=null){
					WorkflowFactory.getWorkflowManager().updateJointProcessOpinion(connection, current.getStepId(), command.getAttribute("JOINT_PROCESS_OPINION"));
				}
			}else{
				//从跟踪的最后一个步骤向上找，找到第一个拥有步骤跟踪的步骤判断是否处于等待返回状态就恢复
				boolean isExist = false;
				// On deeper levels the parent chain is scanned; only joint-process parents with a
				// trace on the same split and the same processer as the return step count, and the
				// first one in a deciding state ends the scan.
				for(WorkflowStep step1:current.getAllParents()){
					//判断拥有会办步骤跟踪，并且步骤跟踪和与当前会办步骤拥有相同的分会办路径，并且办理人和当前退回步骤办理人一致，就进行相应的状态设置
					if (!step1.getDefinition().isJointProcessStep() 
							|| step1.getJointProcessStepTrace()==null
							||!step1.getJointProcessStepTrace().isSameSplit(jointProcessStepTraceOld)
							||!step1.getProcesser().equals(step.getProcesser())){
			            continue;
					}
					//如果拥有会办步骤跟踪信息并且拥有当前分会办路径,并且当前步骤被结束了
					//代表这个分步骤不需要再返回了,后面肯定没有其他步骤可以再流转了---肯定进入这个条件，最肯定有一个等待
					//已经结束的就是已经返回状态，需要找到自己本家立住，进行会办信息步骤跟踪记录
					if(step1.getState() == WorkflowStepState.Finished){
						isExist = true;
						//如果相同的会办处理已经被返回了，他一定有一个会办步骤处于等待返回状态
						step.setJointProcessStepTrace(step1.getJointProcessStepTrace().clone());
						//继续判断步骤跟踪集合是否是只有自己一个，如果只有自己一个,直接设置为已经返回状态
						if(step1.getJointProcessStepTrace().size() == 1){
							WorkflowFactory.getWorkflowManager().processStep(connection, step);
							//办理完毕状态就变为已经返回终止状态
							step.setState(WorkflowStepState.AlreadyFeedback);
							WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step);
						}else{
							WorkflowFactory.getWorkflowManager().processStep(connection, step);
							//办理完毕状态就变为已经返回终止状态
							step.setState(WorkflowStepState.AlreadyFeedback);
							WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step);
						}
						break;
					}
					//判断是否是等待返回状态，将自己的所有父步骤中的等待返回步骤就变换为等待返回状态
					if(step1.getState() == WorkflowStepState.WaitFeedback || step1.getState() == WorkflowStepState.SomeFeedback){
						isExist = true;
						if(isExistNoFeedbackStep){
							step1.setState(WorkflowStepState.SomeFeedback);
						}else{
							step1.setState(WorkflowStepState.AllFeedback);
						}
						WorkflowFactory.getWorkflowManager().updateWorkflowStepState(connection, step1);
						break;
					}
					//如果在父步骤中找到具备相同会办步骤负责人，并且拥有部分返回
					//判断是否是已经被返回了(存在的情况下就是已经返回)
					if(step1.getState() == WorkflowStepState.AlreadyFeedback){
						isExist = true;
						break;
					} 
				}
				//如果一次都没找到
				if(!isExist){
					WorkflowFactory.getWorkflowManager().processStep(connection, step);
				}
			}
		} else {
			throw new WorkflowException("没有获取到会办命令!");
		}
	}
	
	/**
	 * 判断同级会办中存不存在没有返回的步骤
	 * @param stackTrace
	 * @return true表示存在不为空
	 */
	private boolean isExistNoFeedbackStep(WorkflowStackTrace stackTrace){
		// Steps on the same level are those whose trace has the same string form exactly; finished
		// steps and READER steps are ignored.
		for(WorkflowStep step:this.getWorkflowSteps()){
			if(step.getDefinition().isJointProcessStep()){
				WorkflowStackTrace trace = step.getJointProcessStepTrace();
				//拥有同级会办，并且会办没有完成
				if(trace!=null && trace.getStrStack().equals(stackTrace.getStrStack()) && step.getState()!=WorkflowStepState.Finished){
					//阅办步骤不计入
					if(step.getProcessType()!=ProcessType.READER){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 会办预处理
	 */
	@Override
	public WorkflowTransition beforeJointProcess(Connection connection, WorkflowCommand command) {
		WorkflowTransition transition = null;
		// Mirrors beforeCountersign: the step must be current, its definition is re-bound and a
		// validate code is stamped.
		WorkflowStep current = this.loadWorkflowStep(null, command.getStepId());
		
		if(!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会办预处理，只有当前正在办理的步骤才能进行会办，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateJointProcessTransition(connection, transition);
		return transition;
	}
	
	/**
	 * 计算会办预处理转向信息
	 * @param connection
	 * @param transition
	 * @return
	 */
	protected WorkflowTransition calculateJointProcessTransition(Connection connection, WorkflowTransition transition) {
		// Same rules as calculateCountersignInfo: childId is required, the end node and the
		// current node are refused, and only a master current step gets a join point.
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		WorkflowCommand command = transition.getCommand();
		this.loadStepInfo(connection);
		
		if (StringUtils.isEmpty(command.getAttribute("childId"))) {
			throw new WorkflowException("计算会办预处理时获取不到会办步骤信息");
		} else {
			String stepId = command.getAttribute("childId");
			IWorkflowStepDefinition stepDef = this.getWorkflowDefinition().findStepDefinition(stepId);
			if (stepDef.isLastStep()) {
				throw new WorkflowException("会办不能流转到结束结点!");
			}
			//不允许流转到当前结点
			if (stepId.equals(transition.getCurrentDefinition().getStepId())) {
				throw new WorkflowException("会办不能流转到当前结点!");
			}
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
			//如果是主办流转的时候需要生成连接点
			if (transition.getCurrent().getProcessType().isMaster()) {
				preTransition.setGenerateJoinPoint(true);
			}

			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);

			transition.setChildrens(transSteps);
			return transition;
		}
	}

	/**
	 * 会办预处理转向
	 */
	@Override
	public WorkflowTransition beforeJointProcessTransition(Connection connection, WorkflowCommand command) {
		WorkflowTransition transition = null;
		WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());
		
		// Continuing a joint process requires the current step to be a joint-process step that is
		// still current.
		if(!current.getDefinition().isJointProcessStep()) {
			throw new WorkflowException("当前步骤[" + command.getStepId()
					+ "]不是会办步骤,无法进行会办流转预处理!");
		}
		
		if(!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会签流转预处理，只有当前正在办理的步骤才能进行会办流转，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		transition.setUserdefine(command.isUserdefine());
		transition = this.calculateJointProcessTransitionInfo(connection, transition);
		return transition;
	}
	
	/**
	 * 计算会办预处理转向信息
	 * @param connection
	 * @param transition
	 * @return
	 */
	protected WorkflowTransition calculateJointProcessTransitionInfo(Connection connection, WorkflowTransition transition) {
		List<WorkflowStepPreTransition> transSteps = new ArrayList<WorkflowStepPreTransition>();
		this.loadStepInfo(connection);
		
		// As with endorse, the target is the current step's own definition, and an end definition
		// yields no children.
		IWorkflowStepDefinition stepDef = transition.getCurrent().getDefinition();

		if(!stepDef.isLastStep()) {
			WorkflowStepPreTransition preTransition = new WorkflowStepPreTransition(stepDef);
			//会办也需要生成连接点
			preTransition.setGenerateJoinPoint(true);

			preTransition.setWorkflow(this);
			preTransition.setWorkflowStep(transition.getCurrent());
			transSteps.add(preTransition);
		}
		transition.setChildrens(transSteps);
		
		return transition;
	}	
	
	/**
	 * 会办流转
	 */
	@Override
	public List<WorkflowStep> jointProcessTransition(Connection connection, WorkflowTransition transition) {
		// No info or opinion rows are written here; the deeper trace is built in
		// processJointProcessStep from the JOINT_PROCESS_TRANSITION attribute the command already
		// carries.
		WorkflowTransPersInfo wtpInfo = this.calculateProcessers(connection, transition);//计算人员
		return this.saveTransition(connection, transition.getCommand(), wtpInfo, "JOINT_PROCESS_TRANSITION");
	}
	
	/**
	 * 会办返回
	 * @param connection
	 * @param command
	 * @return
	 */
	protected List<WorkflowStep> jointProcessFeedback(Connection connection, WorkflowCommand command) {
		List<WorkflowStep> steps = null;
		// Same transaction ownership as feedback: a connection opened here is committed, rolled
		// back and closed here.
		boolean hasConnection = (connection != null);
		
		try {
			if (!hasConnection) {
				connection = this.dao.getConnection();
				connection.setAutoCommit(false);
			}
			
			// beforeJointProcessFeedback marks the command as JOINT_PROCESS_FEEDBACK, which the
			// save path and processJointProcessStep read.
			WorkflowTransition transition = this.beforeJointProcessFeedback(connection, command);
			WorkflowConsole.getInstance().checkJointProcessCommand(transition);

			WorkflowTransPersInfo wtpInfo = this.calculateJointProcessFeedbackProcessers(connection, transition);
			steps = this.saveTransition(connection, command, wtpInfo, "JOINT_PROCESS_FEEDBACK");
			
			if (!hasConnection) {
				connection.commit();
			}
		} catch (Exception e) {
			if (!hasConnection) {
				JdbcDAO.rollback(connection);
			}
			
			throw new WorkflowException("会签返回发生异常:" + e.getMessage(), e);
		} finally {
			if (!hasConnection) {
				CloseUtils.close(connection);
			}
		}
		return steps;
	}
	
	/**
	 * 会办返回预处理
	 */
	public WorkflowTransition beforeJointProcessFeedback(Connection connection,
			WorkflowCommand command) {
		
		WorkflowStep current = this.loadWorkflowStep(connection, command.getStepId());

		if (!current.isCurrentStep()) {
			throw new WorkflowException("无法进行会办返回预处理，只有当前正在办理的步骤才能进行会办返回，步骤["
					+ command.getStepId() + "]已经办理结束!");
		}
		
		/**
		 * TODO 设置当前步骤意见。
		 */
		String opinion = "";
		// Opinion defaulting and the "#####" description prefix work exactly as in beforeFeedback.
		if(StringUtils.isEmpty(command.getOpinion())) {
			opinion = Configuration.getProperty("platform.workflow.opinonMessage", "办理完毕");
		}else {
			opinion = command.getOpinion();
		}
		
		if (StringUtils.isEmpty(current.getDescription())) {
			command.setOpinion(opinion);
		}else {
			command.setOpinion(current.getDescription() + "#####" + opinion);
		}
		
		WorkflowTransition transition = null;
		current.setDefinition(this.getWorkflowDefinition().findStepDefinition(
				current.getStepDefId()));
		current.setWorkflowId(command.getWorkflowId());
		transition = new WorkflowTransition(this, current);
		transition.setCommand(command);
		transition.setValidateCode(this.getValidateCode(current.getStepId()));
		command.setAttribute("JOINT_PROCESS_COMMAND", "JOINT_PROCESS_FEEDBACK");
		return transition;
	}
	
	/**
	 * 计算会办返回人员
	 * @param connection
	 * @param transition
	 * @return
	 */
	private WorkflowTransPersInfo calculateJointProcessFeedbackProcessers(Connection connection, WorkflowTransition transition) {
		WorkflowCommand command = transition.getCommand();
		List<WorkflowStep> steps = new ArrayList<WorkflowStep>();
		WorkflowTransPersInfo wtpInfo = new WorkflowTransPersInfo();
		this.loadStepInfo(null);
		
		WorkflowStep current = transition.getCurrent();

		if (current == null) {
			throw new IllegalArgumentException("需要流转的步骤不存在，编号是["
					+ command.getStepId() + "]");
		}

		if (!current.isCurrentStep()) {
			throw new WorkflowException(
					"需要流转的步骤已经办理完毕，无法流转！编号是["
							+ command.getStepId() + "]");
		}
		//设置办结返回类型
		current.setFeedbackType(FeedbackType.MakeFinish());
		String feedbackUserId = command.getAttribute("OPINION_PROCESSOR");
		if (StringUtils.isEmpty(feedbackUserId)) {
			throw new WorkflowException("没有获取到返回人信息，不能返回!");
		}
		
		// The target definition depends on the trace depth and the named recipient; see
		// getJointProcessFeedbackStepId.
		IWorkflowStepDefinition stepDefinition = this.getJointProcessFeedbackStepId(current, feedbackUserId);
		if (stepDefinition == null) {
			throw new WorkflowException("获取返回的步骤信息不存在，不能返回!");
		}
		
		WorkflowStep step = this.fillWorkflowStep(stepDefinition, this.getWorkflowInfo()
				.getWorkflowId(), new WorkflowProcesser(feedbackUserId, ProcessType.SINGLE_MASTER), command.getProcesser());

		// setup for feedback point and stack trace
		step.setFeedbackType(FeedbackType.MakeUnderway());
		step.getFeedbackType().setParent(current);
		steps.add(step);		 
		wtpInfo.setCurrent(current);
		wtpInfo.setNexts(steps);
		
		return wtpInfo;
	}
	
	/**
	 * 获取会办返回的步骤定义信息
	 * @param current
	 * @param processor
	 * @return
	 */
	public IWorkflowStepDefinition getJointProcessFeedbackStepId(WorkflowStep current, String processor) {
		// A one-level trace uses the configured feedback step, or else the definition of the
		// initiating step (first trace entry).
		WorkflowStackTrace jointProcessStackTrace = current.getJointProcessStepTrace().clone();
		String feedbackStepDefId = "";
		//只有一层情况
		if (jointProcessStackTrace.size() == 1) {
			feedbackStepDefId = current.getDefinition().getFeedbackStepId();
			if (!StringUtils.isEmpty(feedbackStepDefId)) {
				return this.workflowDefinition.findStepDefinition(feedbackStepDefId);
			}
			//如果没有配置返回步骤就需要返回第一个步骤
			else {
				String feedbackStepId = jointProcessStackTrace.getFirst();
				for(WorkflowStep step1:this.getWorkflowSteps()) {
					if (feedbackStepId.equals(step1.getStepId())) {
						return step1.getDefinition();
					}
				}
			}
		} else {
			// On deeper levels the first parent that is a joint-process step on the same split and
			// handled by the given processer supplies the target definition.
			List<WorkflowStep> parents  = current.getAllParents();
			for (WorkflowStep parent:parents) {
				//如果拥有会办步骤跟踪信息并且拥有当前分会办路径
				if (parent.getDefinition().isJointProcessStep() 
						&& parent.getJointProcessStepTrace() != null 
						&& parent.getJointProcessStepTrace().isSameSplit(jointProcessStackTrace)
						&& parent.getProcesser().equals(processor)) {
					feedbackStepDefId = parent.getStepDefId();
					return this.workflowDefinition.findStepDefinition(feedbackStepDefId);
				}
			}
		}
		
		// Reached when no configured step, initiating step or matching parent is found.
		throw new WorkflowException("没有获取到返回步骤信息!");
	}
}
