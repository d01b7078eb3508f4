/*
 * Carries one workflow notification: its type, content, sender, step and send time, plus three
 * channel switches for short message, mail and MQ, with a result string for each channel. All
 * three switches start true, so the no-argument constructor enables every channel while the
 * three-argument one sets each explicitly. Result strings start null and change only through their
 * setters.
 */
package com.fenrito.platform.v3.workflow.definition;

import java.util.Date;

public class WorkflowMessage {
	private String messageId; // 消息编号
	private WorkflowMessageType messageType; // 消息类型
	private Date sendTime; // 发送时间
	private String messageContent;// 消息内容
	private boolean shortMessage = true; // 是否短信
	private boolean mailMessage = true; // 是否邮件
	private boolean mqMessage = true; // 是否发MQ
	/**
	 * Each result field is independent of its switch; a result can be set whether or not that
	 * channel is enabled.
	 */
	private String shortMessageRes; // 短信结果
	private String mailMessageRes; // 邮件结果
	private String mqMessageRes; // MQ结果
	private String sender; // 发送人
	private String stepId;
	private String remark;//备注
	/**
	 * For example, new WorkflowMessage(true, false, false) leaves only shortMessage enabled, while
	 * messageType, content and the other object fields stay null.
	 */
	public WorkflowMessage(boolean shortMessage,boolean mailMessage,boolean mqMessage){
		this.shortMessage=shortMessage;
		this.mailMessage=mailMessage;
		this.mqMessage=mqMessage;
	}
	
	/**
	 * Relies on the field initializers, so all three channels remain true.
	 */
	public WorkflowMessage(){
		
	}
	public boolean isMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(boolean mailMessage) {
		this.mailMessage = mailMessage;
	}
	
	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public WorkflowMessageType getMessageType() {
		return messageType;
	}

	public void setMessageType(WorkflowMessageType messageType) {
		this.messageType = messageType;
	}

	public boolean isMqMessage() {
		return mqMessage;
	}

	public void setMqMessage(boolean mqMessage) {
		this.mqMessage = mqMessage;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(boolean shortMessage) {
		this.shortMessage = shortMessage;
	}

	public String getMailMessageRes() {
		return mailMessageRes;
	}

	public void setMailMessageRes(String mailMessageRes) {
		this.mailMessageRes = mailMessageRes;
	}

	public String getMqMessageRes() {
		return mqMessageRes;
	}

	public void setMqMessageRes(String mqMessageRes) {
		this.mqMessageRes = mqMessageRes;
	}

	public String getShortMessageRes() {
		return shortMessageRes;
	}

	public void setShortMessageRes(String shortMessageRes) {
		this.shortMessageRes = shortMessageRes;
	}
	
	public String getStepId() {
		return stepId;
	}
	public void setStepId(String stepId) {
		this.stepId = stepId;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	
}
