/*
 * Record linking a parent workflow instance to a child instance it started. On the parent side it
 * keeps the instance id, the step id and that step's definition id; on the child side it keeps the
 * instance id and the id of its first step. Two separate WorkflowStepState fields track the child
 * and parent status, and the creation and update dates and users carry audit data. Every value is
 * set by the caller through setters, and nothing here keeps the two statuses in step.
 */
package com.fenrito.platform.workflow.definition;

import java.util.Date;

/**
 * 主子流程关系（T_WORKFLOW_LCSLGXB）：父流程实例、步骤与子流程实例及双方的运行状态
 */
public class WorkflowReferenceRelation {

	/**
	 * 编号
	 */
	private String id;

	/**
	 * 父流程实例编号
	 */
	private String mainWorkflowId;

	/**
	 * 父流程步骤编号
	 */
	private String mainWorkflowStepId;

	/**
	 * 父流程步骤定义编号
	 */
	private String mainWorkflowStepDinfintionId;

	/**
	 * 子流程实例编号
	 */
	private String workflowId;

	/**
	 * 子流程起始步骤编号
	 */
	private String workflowStartStepId;

	/**
	 * 子流程运行状态
	 */
	private WorkflowStepState workflowStatus;

	/**
	 * 父流程运行状态
	 */
	private WorkflowStepState mailWorkflowStatus;

	/**
	 * 创建时间
	 */
	private Date createDate;

	/**
	 * 修改时间
	 */
	private Date updateDate;

	/**
	 * 创建人
	 */
	private String creater;

	/**
	 * 修改人
	 */
	private String updater;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainWorkflowId() {
		return mainWorkflowId;
	}

	public void setMainWorkflowId(String mainWorkflowId) {
		this.mainWorkflowId = mainWorkflowId;
	}

	public String getMainWorkflowStepId() {
		return mainWorkflowStepId;
	}

	public void setMainWorkflowStepId(String mainWorkflowStepId) {
		this.mainWorkflowStepId = mainWorkflowStepId;
	}

	/**
	 * This holds the parent step's definition id, while getMainWorkflowStepId holds the step's own
	 * id; both are needed to tie the child to a concrete parent step and to that step's
	 * definition.
	 */
	public String getMainWorkflowStepDinfintionId() {
		return mainWorkflowStepDinfintionId;
	}

	public void setMainWorkflowStepDinfintionId(String mainWorkflowStepDinfintionId) {
		this.mainWorkflowStepDinfintionId = mainWorkflowStepDinfintionId;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getWorkflowStartStepId() {
		return workflowStartStepId;
	}

	public void setWorkflowStartStepId(String workflowStartStepId) {
		this.workflowStartStepId = workflowStartStepId;
	}

	public WorkflowStepState getWorkflowStatus() {
		return workflowStatus;
	}

	public void setWorkflowStatus(WorkflowStepState workflowStatus) {
		this.workflowStatus = workflowStatus;
	}

	/**
	 * The parent's status is stored apart from getWorkflowStatus, and updating one does not touch
	 * the other.
	 */
	public WorkflowStepState getMailWorkflowStatus() {
		return mailWorkflowStatus;
	}

	public void setMailWorkflowStatus(WorkflowStepState mailWorkflowStatus) {
		this.mailWorkflowStatus = mailWorkflowStatus;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getUpdater() {
		return updater;
	}

	public void setUpdater(String updater) {
		this.updater = updater;
	}
}
