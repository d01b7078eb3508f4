/*
 * Carries the state gathered while preparing to enter a workflow step: the step's definition,
 * sibling steps, the workflow, the current step, and flags for whether all siblings have arrived,
 * whether a join already happened, and whether a join point should be created. The flags and join
 * step are only stored and read here; callers set and interpret them. Join-related queries and the
 * processer lookup read the held definition on every call, so replacing it through setDefinition
 * changes later answers.
 */
package com.fenrito.platform.workflow.definition;

import java.util.List;

/**
 * 工作流过程前置转换器
 * 
 * 
 */
public class WorkflowStepPreTransition {
	/**
	 * 工作流步骤定义
	 */
	private IWorkflowStepDefinition definition = null;
	/**
	 * 兄弟步骤
	 */
	List<WorkflowStep> brothers = null;
	/**
	 * 是否所有分支步骤已经到达
	 */
	private boolean allBrotherWaited = false;
	/**
	 * 是否已经汇合
	 */
	private boolean alreadyJoined = false;
	/**
	 * 汇合步骤
	 */
	private WorkflowStep joinStep = null;
	/**
	 * 是否产生汇合点
	 */
	private boolean generateJoinPoint = false;
	/**
	 * 工作流
	 */
    private IWorkflow workflow;
    /**
     * 当前步骤
     */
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
	
	/**
	 * Reads the definition each time; a null definition from the constructor makes this and the
	 * other delegating getters throw NullPointerException.
	 */
	public WorkflowJoinType getSubflowJoinType() {
		return definition.getSubFlowJoinType();
	}

	public WorkflowJoinType getMultiJoinType() {
		return definition.getJoinType();
	}

	public boolean isAllBrotherWaited(){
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
		this.definition=definition;
	}

	/**
	 * 是否是多分支汇合定义
	 * @return
	 */
	public boolean isMultiJoinPoint() {
	     return definition.isMargeMulti();
	}
	
	public boolean isSubflowJoinPoint() {
	     return definition.isSubFlowJoin();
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
		this.workflow=workflow;
	}

	public void setWorkflowStep(WorkflowStep current) {
		this.current=current;
	}

	/**
	 * Passes null as the first argument, then the held workflow and current step; set both with
	 * setWorkflow and setWorkflowStep first, otherwise null is passed for them.
	 */
	public List<IUser> listProcessers(){
		return this.definition.getProcDefinition().listProcesser(null, this.workflow, this.current);
	}
}
