/*
 * Holds the descriptive record of one workflow run as a serializable bean. It covers the
 * workflow's id and type, the linked business id, who started, dispatched and finished it and
 * when, its deadline, description, the starter's organisation and department, and two status
 * values. It has no behaviour beyond plain getters and setters, so callers fill and read fields in
 * any order. Nothing here ties the fields together, for example requiring finishDate to fall after
 * startDate. Because it is Serializable, every field's type, including WorkflowState's, must stay
 * serializable for instances to be written out.
 */
package com.fenrito.platform.workflow.definition;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流基本信息
 */
public class WorkflowInfo implements Serializable{

	/**
	 * Fixed serialization version: keeping it lets instances serialized earlier still load after
	 * compatible field changes, while changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 6253783205019652804L;
	/*
	 * 工作流的标识
	 */
	private String workflowId;
	
	/*
	 * 流程类型
	 */
	private String flowType;
	
	/*
	 * 关联的业务id号
	 */
	private String businessId;
	
	/*
	 * 工作流发起人
	 */
	private String starter;
	/*
	 * 开始时间
	 */
	private Date startDate;

	/**
	 * 结束人
	*/
	private String finisher;
	
	/**
	 * 结束时间
	*/
	private Date finishDate;

	/**
	 * 任务分发人
	 */
	private String dispatcher;
	
	/**
	 *  任务分发时间
	 */
	private Date dispatchDate;
	
	/**
	 *  完成期限
	 */
	private Date timeLimit;
	
	/**
	 *  工作流状态
	 */
	private WorkflowState workflowState;
	
	/**
	状态标识位
	*/
	private String state;
	
	//流程描述 
	private String desc;
	
	/*
	 * 发起人机构id
	 */
	private String orgId;
	
	/*
	 * 发起人部门
	 */
	private String department;
	
	/**
	 * workDay is an Integer, so unlike existsUnderwayParent it stays null until set, and unboxing
	 * its getter result into an int would then throw NullPointerException.
	 */
	private Integer workDay;
	
	/**
	 * Dates are stored and returned as passed, with no defensive copy, so a caller that mutates
	 * the returned Date changes this record's deadline too.
	 */
	public Date getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(Date timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public String getFlowType() {
		return flowType;
	}

	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getStarter() {
		return starter;
	}

	public void setStarter(String starter) {
		this.starter = starter;
	}
	
	/**
	 * 
	 * @return the finisher
	*/
	
	public String getFinisher() {
		return finisher;
	}

	/**
	 * 
	 * @param finisher the finisher to set
	*/
	
	public void setFinisher(String finisher) {
		this.finisher = finisher;
	}

	// 流程描述
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	/**
	 * The free-form String state is kept alongside the typed workflowState; the two are set
	 * independently and this class does not keep them consistent.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * 工作流状态
	 * @return
	 */
	public WorkflowState getWorkflowState() {
		return workflowState;
	}

	public void setWorkflowState(WorkflowState workflowState) {
		this.workflowState = workflowState;
	}
	
	/**
	 * 流程的分发时间
	 */
	public Date getDispatchDate() {
		return dispatchDate;
	}

	public void setDispatchDate(Date dispatchDate) {
		this.dispatchDate = dispatchDate;
	}

	/**
	 * 流程的分发人
	 */
	public String getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(String dispatcher) {
		this.dispatcher = dispatcher;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public Integer getWorkDay() {
		return workDay;
	}

	public void setWorkDay(Integer workDay) {
		this.workDay = workDay;
	}
	
	/*
	 * 流程是否存在运行中的父流程
	 */
	private boolean existsUnderwayParent = false;

	/**
	 * Defaults to false, so a record built without calling the setter reports no running parent
	 * workflow.
	 */
	public boolean isExistsUnderwayParent() {
		return existsUnderwayParent;
	}

	public void setExistsUnderwayParent(boolean existsUnderwayParent) {
		this.existsUnderwayParent = existsUnderwayParent;
	}
	
}
