/*
 * Serializable bean describing one workflow instance: its type and business key, who started,
 * finished and dispatched it and when, a deadline, a work-day count and its state. It holds state
 * twice, as a WorkflowState in workflowState and as a plain string in state, and the class keeps
 * no link between the two. The Date fields are stored and returned by reference, so a caller
 * changing a returned Date changes this object.
 */
package com.fenrito.platform.v3.workflow.definition;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流属性信息
 */
public class WorkflowInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiles, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 6253783205019652804L;
	private String workflowId;
	private String flowType;
	private String businessId;
	private String starter;
	private Date startDate;
	private String finisher;
	private Date finishDate;
	private String dispatcher;
	private Date dispatchDate;
	/**
	 * timeLimit is a point in time kept apart from workDay; neither is derived from the other
	 * here.
	 */
	private Date timeLimit;
	private WorkflowState workflowState;
	private String state;
	private String desc;
	private String orgId;
	private String department;
	/**
	 * An Integer, so null for not set is distinct from 0.
	 */
	private Integer workDay;
	
	//是否存在进行中的父流程
    private boolean existsUnderwayParent = false;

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

	public String getFinisher() {
		return finisher;
	}

	public void setFinisher(String finisher) {
		this.finisher = finisher;
	}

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public WorkflowState getWorkflowState() {
		return workflowState;
	}

	public void setWorkflowState(WorkflowState workflowState) {
		this.workflowState = workflowState;
	}

	public Date getDispatchDate() {
		return dispatchDate;
	}

	public void setDispatchDate(Date dispatchDate) {
		this.dispatchDate = dispatchDate;
	}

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

	/**
	 * @return the existsUnderwayParent
	 */
	public boolean isExistsUnderwayParent() {
		// Returns false unless setExistsUnderwayParent(true) has been called, since the field
		// starts false.
		return existsUnderwayParent;
	}

	/**
	 * @param existsUnderwayParent the existsUnderwayParent to set
	 */
	public void setExistsUnderwayParent(boolean existsUnderwayParent) {
		this.existsUnderwayParent = existsUnderwayParent;
	}

}
