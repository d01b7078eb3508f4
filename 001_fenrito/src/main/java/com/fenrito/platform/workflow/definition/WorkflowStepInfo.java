/*
 * Wraps one workflow step together with its step definition, workflow instance and workflow
 * definition, and turns them into read-only flags that say which operations the step allows. The
 * flags cover sending back, transfer, finishing, countersign, endorsement and joint processing.
 * Each flag is computed on demand from the four wrapped objects, which are set through setters
 * before use. For countersign and joint processing steps, the flags also look up shared state in
 * CountersignCache or JointProcessCache, keyed by the first entry of the step's stack trace. The
 * @JsonIgnoreProperties list keeps the wrapped objects out of JSON output, along with
 * getEndorseProcessor and getJointProcessFeedbackUsers, which throw on steps of the wrong kind;
 * the derived is/get flags are serialized.
 */
package com.fenrito.platform.workflow.definition;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 包含工作流步骤和定义及工作流实例和定义的信息
 */
@JsonIgnoreProperties({ "step", "stepDef", "workflow", "workflowDef", "parents", "allParents", "endorseProcessor",
		"jointProcessFeedbackUsers" })
public class WorkflowStepInfo {

	/** 工作流步骤 */
	private WorkflowStep step;
	/** 工作流步骤定义 */
	private IWorkflowStepDefinition stepDef;
	/** 工作流实例 */
	private IWorkflow workflow;
	/** 工作流定义 */
	private IWorkflowDefinition workflowDef;
	/** 本步骤的操作, 地址按本步骤解析; 未设置时取步骤定义的操作 */
	private List<IWorkflowAction> stepActions;

	/**
	 * 获取工作流步骤ID
	 * 
	 * @return String
	 */
	public String getStepId() {
		// None of the delegating getters check for null, so the matching setter must have been
		// called before they are read.
		return getStep().getStepId();
	}

	/**
	 * 获取工作流步骤定义ID
	 * 
	 * @return String
	 */
	public String getStepDefId() {
		return getStepDef().getStepId();
	}

	/**
	 * 获取工作流实例ID
	 * 
	 * @return String
	 */
	public String getWorkflowId() {
		return getWorkflow().getWorkflowInfo().getWorkflowId();
	}

	/**
	 * 获取工作流定义ID
	 * 
	 * @return String
	 */
	public String getWorkflowDefId() {
		// The workflow definition ID is the definition's flow type, not a separate identifier.
		return getWorkflowDef().getFlowType();
	}

	/**
	 * 获取业务ID
	 * 
	 * @return String
	 */
	public String getBusinessId() {
		return getWorkflow().getWorkflowInfo().getBusinessId();
	}

	/**
	 * 获取业务类型
	 * 
	 * @return String
	 */
	public String getBusinessType() {
		return getWorkflowDef().getBusinessType();
	}

	/**
	 * 获取工作流状态
	 * 
	 * @return WorkflowState
	 */
	public WorkflowState getWorkflowState() {
		return getWorkflow().getWorkflowInfo().getWorkflowState();
	}

	/**
	 * 获取工作流处理人
	 * 
	 * @return String
	 */
	public String getProcesser() {
		return getStep().getProcesser();
	}

	/**
	 * 获取工作流步骤处理类型
	 * 
	 * @return
	 */
	public ProcessType getProcessType() {
		return getStep().getProcessType();
	}

	/**
	 * 判断步骤是否是当前步骤
	 * 
	 * @return boolean
	 */
	public boolean isCurrentStep() {
		// This is the only check in the class that tolerates a missing step: it returns false
		// instead of throwing.
		return getStep() != null && getStep().isCurrentStep();
	}

	/**
	 * 判断步骤是否可回退
	 * 
	 * @return boolean
	 */
	public boolean isCanSendback() {
		// Sending back needs all of the following: the step is current, its definition allows
		// going back, it is handled by a master, the flow is not user-defined, and the step is
		// neither a countersign nor a joint processing step.
		return isCurrentStep() && getStepDef().canGoBack()
				&& getStep().getProcessType().isMaster()
				&& !workflowDef.canUserDefine() && !isCountersignStep()
				&& !isJointProcessStep();
	}

	/**
	 * 判断步骤是否可自动转办
	 * 
	 * @return boolean
	 */
	public boolean isCanAutoTransition() {
		// Unlike isCanTransition, a mustFinish step never qualifies here, even in a user-defined
		// flow.
		return !getWorkflowDef().canUserDefine() && isCurrentStep()
				&& getStepDef().isAutoTransable()
				&& getStep().getProcessType().isMaster()
				&& !getStepDef().mustFinish() && !isCountersignStep()
				&& !isJointProcessStep();
	}

	/**
	 * 判断步骤是否可转办
	 * 
	 * @return boolean
	 */
	public boolean isCanTransition() {
		// A user-defined flow overrides the mustFinish restriction. For example, with mustFinish
		// true and canUserDefine true, a current master step can still be transferred.
		return isCurrentStep() && getStep().getProcessType().isMaster()
				&& !isCountersignStep() && !isJointProcessStep()
				&& (!getStepDef().mustFinish() || getWorkflowDef()
						.canUserDefine());
	}

	/**
	 * 判断步骤是否是协助步骤
	 * 
	 * @return boolean
	 */
	public boolean isProcessHelper() {
		// Helper steps are recognised only outside countersign and joint processing, so a helper
		// inside those flows reports false.
		return isCurrentStep()
				&& getStep().getProcessType() == ProcessType.HELPER
				&& !isCountersignStep() && !isJointProcessStep();
	}

	/**
	 * 判断步骤是否是传阅步骤
	 * 
	 * @return boolean
	 */
	public boolean isProcessReader() {
		return isCurrentStep()
				&& getStep().getProcessType() == ProcessType.READER;
	}

	/**
	 * 判断步骤是否可强制完成
	 * 
	 * @return boolean
	 */
	public boolean isCanFinishUserDef() {
		// Because && binds tighter than ||, this evaluates as (current, single finish allowed, not
		// countersign, not joint, not reader) OR isCanJointProcessFinish() OR
		// isCanCountersignFinish(). Either of the last two alone makes the result true.
		return isCurrentStep() && getStepDef().canSingleFinish()
				&& !isCountersignStep() && !isJointProcessStep()
				&& !isProcessReader() || isCanJointProcessFinish()
				|| isCanCountersignFinish();
	}
	

	/**
	 * 判断步骤是否可完成
	 * 
	 * @return boolean
	 */
	public boolean isCanFinish() {
		// Readers, helpers, countersign steps and joint processing steps are all excluded, so only
		// master handlers of ordinary steps can finish.
		return isCurrentStep() && getStepDef().canFinish()
				&& !isCountersignStep() && !isProcessReader()
				&& !isProcessHelper() && !isJointProcessStep();
	}

	/**
	 * 判断步骤是否可签名
	 * 
	 * @return boolean
	 */
	public boolean isCanSignature() {
		return isCurrentStep() && getStepDef().canSignature();
	}

	/**
	 * 判断是否可分发
	 * 
	 * @return boolean
	 */
	public boolean isCanSplit() {
		return isCurrentStep() && getStepDef().canSplit();
	}

	/**
	 * 判断是否可上传文件
	 * 
	 * @return boolean
	 */
	public boolean isCanUpload() {
		// There is no current-step check here, so a finished non-reader step still reports true.
		return getStep().getProcessType() != ProcessType.READER;
	}

	/**
	 * 获取步骤定义的所有的可以使用的操作
	 * 
	 * @return
	 */
	public List<IWorkflowAction> getActions() {
		List<IWorkflowAction> actions = new ArrayList<IWorkflowAction>();
		// A list set through setStepActions replaces the definition's actions completely; it is
		// not merged with them. An empty list set here yields no actions.
		List<IWorkflowAction> allActions = stepActions != null ? stepActions : getStepDef().getActions();
		if (allActions != null) {
			for (IWorkflowAction action : allActions) {
				if (action.isValid()) {
					actions.add(action);
				}
			}
		}

		// The list is sorted ascending by getPxh. Collections.sort is stable, so actions with
		// equal values keep their source order.
		Collections.sort(actions, new Comparator<IWorkflowAction>() {
			@Override
			public int compare(IWorkflowAction a, IWorkflowAction b) {
				int a1 = a.getPxh();
				int a2 = b.getPxh();
				return a1 - a2;
			}
		});

		return actions;
	}

	/**
	 * 获取步骤定义的所有的可以使用的查看操作
	 * 
	 * @return
	 */
	public List<IWorkflowAction> getReadonlyActions() {
		List<IWorkflowAction> actions = new ArrayList<IWorkflowAction>();
		List<IWorkflowAction> allActions = stepActions != null ? stepActions : getStepDef().getActions();
		if (allActions != null) {
			for (IWorkflowAction action : allActions) {
				// Read-only actions go through the same validity filter as getActions but are
				// returned in source order, unsorted.
				if (action.isValid() && action.isReadonly()) {
					actions.add(action);
				}
			}
		}
		return actions;
	}

	public boolean isHasParents() {
		return getStep().hasParents();
	}

	public List<WorkflowStep> getParents() {
		return getStep().getParents();
	}

	/**
	 * 当前步骤是否是结束步骤
	 * 
	 * @return
	 */
	public boolean isNoNextStep() {
		return getStepDef().noNextStep();
	}

	/**
	 * 获取步骤操作定义
	 * 
	 * @return WorkflowStepOptDefinition
	 */
	public WorkflowStepOptDefinition getStepOpt() {
		return getStepDef().getWorkflowStepOpt();
	}

	/**
	 * 获取工作流步骤
	 */
	public WorkflowStep getStep() {
		return step;
	}

	/**
	 * 设置工作流步骤
	 */
	public void setStep(WorkflowStep step) {
		this.step = step;
	}

	/**
	 * 获取工作流步骤定义
	 */
	public IWorkflowStepDefinition getStepDef() {
		return stepDef;
	}

	/**
	 * 设置工作流步骤定义
	 */
	public void setStepDef(IWorkflowStepDefinition stepDef) {
		this.stepDef = stepDef;
	}

	/**
	 * 设置本步骤的操作
	 */
	public void setStepActions(List<IWorkflowAction> stepActions) {
		this.stepActions = stepActions;
	}

	/**
	 * 获取工作流实例
	 */
	public IWorkflow getWorkflow() {
		return workflow;
	}

	/**
	 * 设置工作流实例
	 */
	public void setWorkflow(IWorkflow workflow) {
		this.workflow = workflow;
	}

	/**
	 * 获取工作流定义
	 */
	public IWorkflowDefinition getWorkflowDef() {
		return workflowDef;
	}

	/**
	 * 设置工作流定义
	 */
	public void setWorkflowDef(IWorkflowDefinition workflowDef) {
		this.workflowDef = workflowDef;
	}

	public List<WorkflowStep> getAllParents() {
		// This reads the field directly, and getJointProcessFeedbackUsers relies on it to walk
		// every ancestor step.
		return step.getAllParents();
	}

	/**
	 * 当前步骤是否可以加签
	 * 
	 * @return
	 */
	public boolean isCanCountersign() {
		// Only a current SINGLE_MASTER step may add countersigners, and only when at least one
		// child definition is a countersign step.
		if (isCurrentStep() && getProcessType() == ProcessType.SINGLE_MASTER) {

			// 是否会签节点
			boolean b = false;
			if (this.stepDef.getChildrens() != null
					&& this.stepDef.getChildrens().size() > 0) {
				for (IWorkflowStepDefinition stepDef : this.stepDef
						.getChildrens()) {
					if (stepDef.isCountersignStep()) {
						b = true;
						break;
					}
				}
			}

			if (b) {
				// 现在是否有其他人处于加签状态
				for (WorkflowStep step1 : getWorkflow().getWorkflowSteps()) {

					// Countersigning is blocked while another current, non-reader countersign step
					// exists whose countersign trace starts at this step's ID. That means a
					// countersign round started from this step is still open.
					if (step1.getProcessType() != ProcessType.READER
							&& !step.getStepId().equals(step1.getStepId())
							&& step1.getDefinition().isCountersignStep()
							&& step1.getCountersignStepTrace().getFirst()
									.equals(getStepId())
							&& step1.isCurrentStep()) {
						b = false;
						break;
					}

				}
			}

			return b;
		}

		return false;
	}

	/**
	 * 是否可以批注
	 * 
	 * @return
	 */
	public boolean isCanEndorse() {
		if (isCurrentStep() && stepDef.isCountersignStep()
				&& getProcessType() != ProcessType.READER) {
			// The countersign cache is keyed by the first entry of the countersign trace, which is
			// the step that started the countersign.
			WorkflowStackTrace countersignStepTrace = step
					.getCountersignStepTrace();

			// 获取会签信息
			CountersignInfo countersignInfo = CountersignCache.getInstance()
					.getCountersignInfo(countersignStepTrace.getFirst());

			if (countersignInfo != null) {
				// 当前批注信息
				List<String> processors = countersignInfo.getProcessors();
				CountersignType type = countersignInfo.getType();

				if (CountersignType.SERIAL == type) {
					// For serial countersign, the trace grows by one entry per processor. With 3
					// processors and a trace of size 2, endorsement is allowed; at size 3 every
					// processor is used up and the result is false. Parallel countersign always
					// allows it once the info exists.
					if (processors.size() <= countersignStepTrace.size()) {
						return false;
					}
				}

				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * 是否可以会签意见反馈
	 * 
	 * @return
	 */
	public boolean isCanFeedback() {
		if (isCurrentStep() && stepDef.isCountersignStep()
				&& getProcessType() != ProcessType.READER) {
			WorkflowStackTrace countersignStepTrace = step
					.getCountersignStepTrace();

			// 获取会签信息
			CountersignInfo countersignInfo = CountersignCache.getInstance()
					.getCountersignInfo(countersignStepTrace.getFirst());

			if (countersignInfo != null) {
				List<String> processors = countersignInfo.getProcessors();
				CountersignType type = countersignInfo.getType();

				if (CountersignType.SERIAL == type) {
					// Serial feedback is allowed only when the trace length equals the processor
					// count, i.e. after the last processor. For example, 3 processors with a trace
					// of size 3 gives true, and size 2 gives false.
					if (processors.size() != countersignStepTrace.size()) {
						return false;
					}
				}

				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * 获取可批注人
	 * 
	 * @return
	 */
	public String getEndorseProcessor() {
		// Endorsement is only defined for countersign steps whose cached info is SERIAL. A missing
		// cache entry fails with an exception when getType is called.
		if (!stepDef.isCountersignStep()) {
			throw new WorkflowException("不能在不是会签的步骤上调用获取加签处理人操作!");
		}

		WorkflowStackTrace countersignStepTrace = step
				.getCountersignStepTrace();

		// 获取会签信息
		CountersignInfo countersignInfo = CountersignCache.getInstance()
				.getCountersignInfo(countersignStepTrace.getFirst());

		if (countersignInfo.getType() != CountersignType.SERIAL) {
			throw new WorkflowException("不是串行会签!");
		}

		// 当前批次批注人信息
		List<String> processors = countersignInfo.getProcessors();
		int size = countersignStepTrace.size();

		// The next processor is indexed by the current trace size. With processors [a, b, c] and a
		// trace of size 1, this returns b; a trace of size 3 throws because no fourth processor
		// exists.
		if (processors.size() < size + 1) {
			throw new WorkflowException("找不到加签处理人!");
		}

		return processors.get(size);
	}

	/**
	 * 当前节点定义是否是会签节点
	 * 
	 * @return
	 */
	public boolean isCountersignStep() {
		return stepDef.isCountersignStep();
	}

	/**
	 * 当前节点定义是否是会办节点
	 * 
	 * @return
	 */
	public boolean isJointProcessStep() {
		return stepDef.isJointProcessStep();
	}

	/**
	 * 获取会签类型
	 * 
	 * @return
	 */
	public CountersignType getCountersignType() {
		if (!stepDef.isCountersignStep()) {
			return CountersignType.NONE;
		}

		WorkflowStackTrace countersignStepTrace = step
				.getCountersignStepTrace();

		// 获取会签信息
		CountersignInfo countersignInfo = CountersignCache.getInstance()
				.getCountersignInfo(countersignStepTrace.getFirst());

		// 默认并行
		CountersignType type = CountersignType.PARALLEL;
		// If the cache has no entry, countersignInfo is null, getType throws, and the catch keeps
		// the PARALLEL default.
		try {
			type = countersignInfo.getType();
		} catch (Exception e) {

		}

		return type;
	}

	/**
	 * 是否串行会签
	 * 
	 * @return
	 */
	public boolean isSerialCountersign() {
		return getCountersignType() == CountersignType.SERIAL;
	}

	/**
	 * 判断工作流是否可自定义
	 * 
	 * @return boolean
	 */
	public boolean isUserDefined() {
		return getWorkflowDef().canUserDefine();
	}

	/**
	 * 多重主办转办时判断是不是可以转办
	 * 
	 * @return
	 */
	public boolean isCanTransitionMaster() {
		// Any process type other than MULTI_MASTER, and any MULTI_MASTER case that does not match
		// the checks below, falls through to true.
		if (getProcessType() == ProcessType.MULTI_MASTER) {
			// 判断是多办还是串行多办
			if (getStepDef().getProcDefinition().getMultiType() == MultiProcessType.SINGLE_PROCESS) {
				// 允许转办
				return true;
			} else {
				// 判断下级步骤的多重主办合并类型
				List<IWorkflowStepDefinition> stepDefs = getStepDef()
						.getChildrens();
				// The merge check applies only when the definition has exactly one child
				// definition; with zero or several children, transfer stays allowed.
				if (stepDefs != null && stepDefs.size() == 1) {
					IWorkflowStepDefinition stepDef = stepDefs.get(0);
					if (stepDef.isMargeMulti()) {
						WorkflowJoinType joinType = stepDef.getJoinType();

						// 如果上级办理完当前步骤生成的下级步骤中已经有下级步骤存在,不能转办
						List<WorkflowStep> masterSteps = findOtherMultiMasterSteps(
								getStep(), joinType);
						if (masterSteps != null && masterSteps.size() > 0) {
							// 是否已经产生了合并步骤
							WorkflowStep joinedStep = multiMasterTransed(
									stepDef, getStep(), masterSteps);

							// FirstStepJoin blocks transfer once any finished peer has produced
							// the merged master step. LastStepJoin, before the merge exists, needs
							// every other master step to be waiting or finished.
							if (WorkflowJoinType.FirstStepJoin == joinType) {
								// 如果步骤已经被合并了,不能转办
								if (joinedStep != null) {
									return false;
								}
							} else if (WorkflowJoinType.LastStepJoin == joinType) {
								if (joinedStep == null) {
									// 是否所有的主办步骤都等待了
									boolean allMultiMasterWaited = allMultiMasterWaited(
											getStep(), masterSteps);
									if (!allMultiMasterWaited) {
										return false;
									}
								}
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * 查找其他主办步骤
	 * 
	 * @param current
	 * @param joinType
	 * @return
	 */
	private List<WorkflowStep> findOtherMultiMasterSteps(WorkflowStep current,
			WorkflowJoinType joinType) {
		List<WorkflowStep> steps2 = new ArrayList<WorkflowStep>();
		String stepDefId = current.getStepDefId();
		for (WorkflowStep step : getWorkflow().getWorkflowSteps()) {
			// For FirstStepJoin, master steps with the same definition count whether or not they
			// are current. Any other join type counts only current ones. In both cases the step
			// itself is excluded by ID.
			boolean isAppendStep = WorkflowJoinType.FirstStepJoin != joinType ? step
					.getProcessType().isMaster()
					&& step.isCurrentStep()
					&& stepDefId.equals(step.getStepDefId())
					&& !current.getStepId().equals(step.getStepId())
					: step.getProcessType().isMaster()
							&& stepDefId.equals(step.getStepDefId())
							&& !current.getStepId().equals(step.getStepId());
			// Candidates must also be siblings or children of the current step according to the
			// stack traces.
			if (isAppendStep
					&& current.getStackTrace().isBrotherOrChildNode(
							step.getStackTrace())) {
				steps2.add(step);
			}
		}
		return steps2;
	}

	/**
	 * 多重主办是否已经合并
	 * 
	 * @param stepDef
	 *            合并步骤的步骤定义
	 * @param current
	 *            当前步骤
	 * @return
	 */
	private WorkflowStep multiMasterTransed(IWorkflowStepDefinition stepDef,
			WorkflowStep current, List<WorkflowStep> masterSteps) {
		for (WorkflowStep step : masterSteps) {
			// A merged step exists when a finished peer on exactly the same stack trace has a
			// master child created from the join definition. The first such child found is
			// returned.
			if ((step.getState() == WorkflowStepState.Finished)
					&& current.getStackTrace().equals(step.getStackTrace())) {
				if (step.hasChildrens()) {
					for (WorkflowStep step3 : step.getChildrens()) {
						if (stepDef.getStepId().equals(step3.getStepDefId())) {
							if (step3.getProcessType().isMaster()) {
								return step3;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 所有的主办步骤都要等待
	 * 
	 * @param current
	 * @param masterSteps
	 * @return
	 */
	private boolean allMultiMasterWaited(WorkflowStep current,
			List<WorkflowStep> masterSteps) {
		// An empty list returns true. Peers on the same stack trace and definition must be in
		// Wait; all others must be Finished. For example, one same-level peer in Wait plus one
		// deeper step still Running gives false.
		boolean all = true;
		for (WorkflowStep step : masterSteps) {
			if (current.getStepId().equals(step.getStepId())) {
				continue;
			}
			// 如果是同一层的步骤
			if (current.getStackTrace().equals(step.getStackTrace())
					&& current.getStepDefId().equals(step.getStepDefId())) {
				boolean waited = step.getState() == WorkflowStepState.Wait;
				all = all && waited;
			} else {
				// 不同层步骤,判断是否已经办结
				boolean finished = step.getState() == WorkflowStepState.Finished;
				all = all && finished;
			}
		}
		return all;
	}

	/**
	 * 判断会办返回是否可用
	 * 
	 * @return
	 */
	public boolean isCanJointProcessFeedback() {
		if (!isJointProcessStep()) {
			return false;
		}

		WorkflowStackTrace trace = step.getJointProcessStepTrace();
		JointProcessInfo info = JointProcessCache.getInstance()
				.getJointProcessInfo(trace.getFirst());

		// When the joint processing info does not collect results and the trace has only the
		// originating entry, feedback is not offered.
		if (info != null && !info.isCollect() && trace.size() == 1) {
			return false;
		}

		return isCurrentStep()
				&& isJointProcessStep()
				&& getProcessType() != ProcessType.READER
				&& getStep().getState() != WorkflowStepState.AlreadyFeedback;
	}

	/**
	 * 判断会办转办是否可用
	 * 
	 * @return
	 */
	public boolean isCanJointProcessTransition() {
		return isCurrentStep()
				&& isJointProcessStep()
				&& getProcessType() != ProcessType.READER
				&& getStep().getState() != WorkflowStepState.AlreadyFeedback;
	}

	/**
	 * 判断会办完成是否可以
	 * 
	 * @return
	 */
	public boolean isCanJointProcessFinish() {
		if (isJointProcessStep() && isCurrentStep()
				&& step.getProcessType().isMaster()) {
			WorkflowStackTrace trace = step.getJointProcessStepTrace();
			JointProcessInfo info = JointProcessCache.getInstance()
					.getJointProcessInfo(trace.getFirst());

			// Non-collecting joint processing can always be finished by a current master.
			// Otherwise finishing needs either a nested trace (size greater than 1) or a top-level
			// step already in AlreadyFeedback.
			if (info != null && !info.isCollect()) {
				return true;
			} else {
				if (getStep().getJointProcessStepTrace() != null
						&& getStep().getJointProcessStepTrace().size() > 1) {
					return true;
				} else if (getStep().getJointProcessStepTrace() != null
						&& getStep().getJointProcessStepTrace().size() == 1
						&& getStep().getState() == WorkflowStepState.AlreadyFeedback) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 获取会办返回人员
	 * 
	 * @return
	 */
	public List<IUser> getJointProcessFeedbackUsers() {
		if (!isJointProcessStep()) {
			throw new WorkflowException("不是会办步骤,不能获取返回人!");
		}

		List<IUser> users = new ArrayList<IUser>();
		Set<String> userIds = new HashSet<String>();

		WorkflowStackTrace jointProcessStackTrace = getStep()
				.getJointProcessStepTrace().clone();

		// 主送
		if (jointProcessStackTrace.size() == 1) {
			JointProcessInfo info = JointProcessCache.getInstance()
					.getJointProcessInfo(jointProcessStackTrace.getFirst());

			IUser user = info == null ? null : JDBCUsersCache.getInstance().getUser(
					info.getOpinionProcessor());

			if (user != null) {
				users.add(user);
			}
		}
		// 协办
		else {
			// Nested participants feed back to every ancestor joint processing step from the same
			// split. The userIds set makes a processor appear only once, even when several
			// ancestors share it.
			List<WorkflowStep> parents = getAllParents();
			for (WorkflowStep parent : parents) {
				if (parent.getDefinition().isJointProcessStep()
						&& parent.getJointProcessStepTrace() != null
						&& parent.getJointProcessStepTrace().isSameSplit(
								jointProcessStackTrace)
						&& !userIds.contains(parent.getProcesser())) {
					userIds.add(parent.getProcesser());
					IUser user = JDBCUsersCache.getInstance().getUser(
							parent.getProcesser());

					if (user != null) {
						users.add(user);
					}
				}
			}
		}

		return users;
	}

	/**
	 * 可否选择下一步办理人
	 * 
	 * @return
	 */
	public boolean canTurnDeal() {
		// getStepOpt reads from the step definition, so both conditions come from the definition,
		// and readers are always excluded.
		return this.stepDef.canTurnDeal() && getStepOpt().isShowJb()
				&& getProcessType() != ProcessType.READER;
	}

	/**
	 * 可否开启会办
	 * 
	 * @return
	 */
	public boolean isCanJointProcess() {
		// 当前节点
		if (!isCurrentStep()) {
			return false;
		}

		// 单主办或多主送
		if (!(getProcessType() == ProcessType.SINGLE_MASTER || getProcessType() == ProcessType.MULTI_MASTER)) {
			// Only single or multi master handlers may start joint processing; helpers and readers
			// are refused here.
			return false;
		}
		// 是否有会办节点
		boolean b = false;
		// Joint processing is offered when any child definition is a joint processing step; no
		// definition with children returns false.
		if (this.stepDef.getChildrens() != null
				&& this.stepDef.getChildrens().size() > 0) {
			for (IWorkflowStepDefinition stepDef : this.stepDef.getChildrens()) {
				if (stepDef.isJointProcessStep()) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	/**
	 * 判断会签是否可以完成
	 * 
	 * @return true or false
	 */
	public boolean isCanCountersignFinish() {
		if (isCurrentStep() && stepDef.isCountersignStep()
				&& getProcessType() != ProcessType.READER) {
			WorkflowStackTrace countersignStepTrace = step
					.getCountersignStepTrace();

			// 获取会签信息
			CountersignInfo countersignInfo = CountersignCache.getInstance()
					.getCountersignInfo(countersignStepTrace.getFirst());

			// 如果找不到就说明已经完成了,可以完成
			if (countersignInfo == null) {
				// A missing cache entry is treated as meaning the countersign round is over, so
				// the step may be finished; while the entry exists it may not.
				return true;
			}
			return false;
		}

		return false;
	}
}
