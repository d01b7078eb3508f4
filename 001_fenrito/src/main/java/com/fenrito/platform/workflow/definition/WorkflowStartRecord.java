/*
 * Bean recording that a business task starts, or has started, a workflow: the task id and name,
 * the initiating user, the definition id and resulting instance id, the start time and a started
 * flag. It only carries data and does not check that workflowId and startTime are filled when
 * started is true.
 */
package com.fenrito.platform.workflow.definition;

import java.util.Date;

/**
 * 流程发起记录（T_WORKFLOW_GZLCFQJL）：业务任务、发起人、流程类型及实例、发起时间、是否已发起
 */
public class WorkflowStartRecord {

	/**
	 * 序号
	 */
	private String id;

	/**
	 * 任务编号
	 */
	private String taskId;

	/**
	 * 任务名称
	 */
	private String taskName;

	/**
	 * 发起人
	 */
	private String userId;

	/**
	 * 流程类型编号
	 */
	private String workflowDefId;

	/**
	 * 流程实例编号
	 */
	private String workflowId;

	/**
	 * 发起时间
	 */
	private Date startTime;

	/**
	 * 是否已发起
	 */
	private boolean started;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWorkflowDefId() {
		return workflowDefId;
	}

	public void setWorkflowDefId(String workflowDefId) {
		this.workflowDefId = workflowDefId;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * The flag defaults to false, so a new record reads as not yet started until setStarted(true)
	 * is called.
	 */
	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
}
