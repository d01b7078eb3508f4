/*
 * Carries the dispatch details of one workflow: who drafted it and when, who received it and when,
 * the receiver's id number and contact details, and the department. checkValid tells whether the
 * fields a record needs are present. toString renders most fields as one bracketed line for
 * display or logs.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.StringUtils;

import java.util.Date;

/**
 * 流程派发配置实体类，封装派发的员工信息
 *
 */
public class WorkflowDispatchingInfo {
	/**
	 * 流转配置id
	 */
	private String workflowId;
	/**
	 * 拟稿人
	 */
	private String dispatcher;
	/**
	 * 拟稿时间
	 */
	private Date dispatchTime;
	/**
	 * 领文人
	 */
	private String receiver;
	/**
	 * 领文人id
	 */
	private String receiverId;
	/**
	 * 领文时间
	 */
	private Date receiveTime;
	/**
	 * 电话
	 */
	private String telephone;
	
	/**
	 * 手机
	 */
	private String mobile;
	/**
	 * 邮箱
	 */
	private String email;
	/**
	 * 部门
	 */
	private String dispatchDepartment;
	/**
	 * 构造函数
	 */
	public WorkflowDispatchingInfo(){		
	}
	/**
	 * 构造函数
	 * @param workflowId
	 */
	public WorkflowDispatchingInfo(String workflowId){
		// Only the workflow id is set; every other field stays null until its setter is called.
		this.workflowId = workflowId;
	}
	/**
	 * 获取拟稿人
	 * @return
	 */
	public String getDispatcher() {
		return dispatcher;
	}
	/**
	 * 设置拟稿人
	 * @param dispatcher
	 */
	public void setDispatcher(String dispatcher) {
		this.dispatcher = dispatcher;
	}
	/**
	 * 获取发文时间
	 * @return
	 */
	public Date getDispatchTime() {
		return dispatchTime;
	}
	/**
	 * 设置发文时间
	 * @param dispatchTime
	 */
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
	/**
	 * 获取领文人
	 * @return
	 */
	public String getReceiver() {
		return receiver;
	}
	/**
	 * 设置领文人
	 * @param receiver
	 */
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	/**
	 * 获取领文人证件号
	 * @return
	 */
	public String getReceiverId() {
		return receiverId;
	}
	/**
	 * 设置领文人证件号
	 * @param receiverId
	 */
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	/**
	 * 获取领文时间
	 * @return
	 */
	public Date getReceiveTime() {
		return receiveTime;
	}
	/**
	 * 设置领文时间
	 * @param receiveTime
	 */
	public void setReceiveTime(Date receiveTime) {
		this.receiveTime = receiveTime;
	}
	/**
	 * 获取电话
	 * @return
	 */
	public String getTelephone() {
		return telephone;
	}
	/**
	 * 设置电话
	 * @param telephone
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	/**
	 * 获取流转配置id
	 * @return
	 */
	public String getWorkflowId() {
		return workflowId;
	}
	/**
	 * 设置流转配置id
	 * @param workflowId
	 */
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}
	
	public boolean checkValid(){
		// Only workflowId, receiver and receiveTime are required; dispatcher, contact details and
		// department may be empty. For example, a receiver of "" makes the result false even when
		// all other fields are filled.
		return !StringUtils.isBlank(workflowId) &&
		 !StringUtils.isBlank(receiver) &&  receiveTime != null;
	}
	@Override
	public String toString(){
		StringBuilder buffer = new StringBuilder(200);
		// Null fields print as "null" through string concatenation, and dispatchDepartment is not
		// included.
		buffer.append("[流程编号:" + getWorkflowId())
		.append(",发文人:" + getDispatcher())
		.append(",发文时间:" + getDispatchTime())
		.append(",领文人:" + getReceiver())
		.append(",领文时间:" + getReceiveTime())
		.append(",身份证号:" + getReceiverId())
		.append(",联系电话:" + getTelephone())
		.append(",手机:" + getMobile())
		.append(",邮箱:" + getEmail())
		.append("]");
		return buffer.toString();
	}
	public String getDispatchDepartment() {
		return dispatchDepartment;
	}
	public void setDispatchDepartment(String dispatchDepartment) {
		this.dispatchDepartment = dispatchDepartment;
	}

}
