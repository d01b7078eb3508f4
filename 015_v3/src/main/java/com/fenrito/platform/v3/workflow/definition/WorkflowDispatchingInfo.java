/*
 * Records one receiver's handling of a workflow branch: who dispatched it and when, who received
 * it and when, and the receiver's contact details. checkValid decides whether the record is
 * complete enough, and toString renders it as one bracketed line. The one-argument constructor
 * fills only workflowId; every other field stays null until its setter runs.
 */
package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.util.StringUtils;

import java.util.Date;

/**
 * 主要保存多分支处理人的处理状况<br/>
 * 
 */
public class WorkflowDispatchingInfo {

	private String workflowId;
	private String dispatcher;
	private Date dispatchTime;
	private String receiver;
	private Date receiveTime;
	private String telephone;
	private String mobile;
	private String receiverId;
	private String email;
	private String dispatchDepartment;
	/**
	 * Leaves workflowId null, so checkValid returns false until setWorkflowId is called.
	 */
	public WorkflowDispatchingInfo() {
	}
	public WorkflowDispatchingInfo(String workflowId){
		this.workflowId = workflowId;
	}
	public String getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(String dispatcher) {
		this.dispatcher = dispatcher;
	}

	public Date getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(Date dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}
	
	/**
	 * 
	 * 对象校验 <br/>
	 * @return
	 */
	public boolean checkValid(){
		// Only workflowId, receiver and receiveTime are required; dispatcher, dispatchTime and the
		// contact fields may be null. For example, workflowId W1 with a receiver but no
		// receiveTime gives false.
		return !StringUtils.isBlank(workflowId) && !StringUtils.isBlank(receiver) && receiveTime != null;
	}	

	/**
	 * 
	 * 输出对象内容
	 * @return  
	 */
	@Override
	public String toString() {
		// String concatenation prints unset fields as null and dates through Date.toString;
		// dispatchDepartment is not part of the output.
		StringBuilder buffer = new StringBuilder(200).append("[流程编号:"+this.getWorkflowId());
		buffer.append(",发文人:"+this.getDispatcher());
		buffer.append(",发文时间:"+this.getDispatchTime());
		buffer.append(",领文人:"+this.getReceiver());
		buffer.append(",领文时间:"+this.getReceiveTime());
		buffer.append(",身份证号:"+this.getReceiverId());
		buffer.append(",联系电话:"+this.getTelephone());
		buffer.append(",手机:"+this.getMobile());
		buffer.append(",邮箱:"+this.getEmail()+"]");
		return buffer.toString();
	}
	public String getDispatchDepartment() {
		return dispatchDepartment;
	}
	public void setDispatchDepartment(String dispatchDepartment) {
		this.dispatchDepartment = dispatchDepartment;
	}

	

}
