/*
 * Carries the state used when handling a step before it executes. This covers its step definition,
 * the current workflow and step, the sibling steps, and join-related flags. The class makes no
 * join decision itself; it only stores flags through setters. The definition passed to the
 * constructor must be non-null, because the join-type, join-point and processor queries all
 * delegate to it.
 */
package com.fenrito.platform.v3.workflow.definition;

import java.util.List;

/**
 * 代表了步骤执行之前的处理主要是处理成为加入点
 * 
 * 
 */
public class WorkflowStepPreTransition {
	private IWorkflowStepDefinition definition = null;
	/**
	 * Package-private and null until setBrothers runs, unlike the private fields around it.
	 */
	List<WorkflowStep> brothers = null;
	/**
	 * 如果是多实例类型，则那些兄弟步骤全部等待了。
	 */
	private boolean allBrotherWaited = false;
	/**
	 * 是否已经汇聚了，主要用于子流程汇聚点的判断
	 */
	private boolean alreadyJoined = false;
	/**
	 * 已经汇聚到了哪一个点，由当前步骤单提开始，直到到达开始步骤为止
	 * 
	 */
	private WorkflowStep joinStep = null;
	/**
	 * 是否需要生成汇聚点，如果已经生成了，就不会再生成了
	 */
	private boolean generateJoinPoint = false;
	private IWorkflow workflow;
	private WorkflowStep current;
	public WorkflowStep getWorkflowStep() {
		return current;
	}
	public IWorkflow getWorkflow() {
		return workflow;
	}
	public boolean isGenerateJoinPoint() {
		return generateJoinPoint;
	}
	public void setGenerateJoinPoint(boolean generateJoinPoint) {
		this.generateJoinPoint = generateJoinPoint;
	}
	public WorkflowJoinType getSubflowJoinType() {
		return this.definition.getSubFlowJoinType();
	}
	public WorkflowJoinType getMultiJoinType() {
		return this.definition.getJoinType();
	}

	public boolean isAllBrotherWaited() {
		return allBrotherWaited;
	}

	public void setAllBrotherWaited(boolean allBrotherWaited) {
		this.allBrotherWaited = allBrotherWaited;
	}

	public boolean isAlreadyJoined() {
		return alreadyJoined;
	}

	public void setAlreadyJoined(boolean alreadyJoined) {
		this.alreadyJoined = alreadyJoined;
	}

	public WorkflowStep getJoinStep() {
		return joinStep;
	}

	public void setJoinStep(WorkflowStep joinStep) {
		this.joinStep = joinStep;
	}

	public WorkflowStepPreTransition(IWorkflowStepDefinition definition) {
		this.definition = definition;
	}

	public boolean isMultiJoinPoint() {
		return this.definition.isMargeMulti();
	}

	public boolean isSubflowJoinPoint() {
		return this.definition.isSubFlowJoin();
	}

	public IWorkflowStepDefinition getDefinition() {
		return definition;
	}

	public void setDefinition(IWorkflowStepDefinition definition) {
		this.definition = definition;
	}

	public List<WorkflowStep> getBrothers() {
		return brothers;
	}

	public void setBrothers(List<WorkflowStep> brothers) {
		this.brothers = brothers;
	}
	public void setWorkflow(IWorkflow workflow) {
		this.workflow = workflow;
	}
	public void setWorkflowStep(WorkflowStep current) {
		this.current = current;
	}
	
	
	/**
	 * Asks the definition's processor definition for users, passing null as the first argument
	 * along with the stored workflow and step. Both of those are null unless setWorkflow and
	 * setWorkflowStep ran first.
	 */
	public List<IUser> listProcessers() {
		List<IUser> users = this.definition.getProcDefinition().listProcesser(
				null, workflow, current);

		return users;
	}

}
