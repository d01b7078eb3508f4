/*
 * Carries one workflow notification, typed by WorkflowMessageType, with its content, sender, send
 * time, step id and free-form remark. The channel flags pair with the result fields: shortMessage
 * with shortMessageRes, mailMessage with mailMessageRes and mqMessage with mqMessageRes. The field
 * comments treat a null result as not yet sent on that channel. Attached files go into a list
 * created with the object and never replaced, so it starts empty and is never null.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.activemq.model.FileMessageModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工作流消息，消息可以是督办消息或是催办消息，等，此外还可以携带其他的自定义消息
 */
public class WorkflowMessage {
	/*消息主键*/
	private String messageId;
	/*消息类型*/
	private WorkflowMessageType messageType;
	/*发送时间*/
	private Date sendTime;
	/*消息正文*/
	private String messageContent;
	/*是否发送短信*/
	private boolean shortMessage = true;
	/*是否发送邮件*/
	private boolean mailMessage = true;
	/*是否发送消息队列*/
	private boolean mqMessage = true;
	
	/*发送短信结果，为空表示还没发送短信*/
	private String shortMessageRes;
	/*发送邮件结果，为空表示还没发送邮件*/
	private String mailMessageRes;
	/*发送消息队列结果，为空表示还没发送消息队列*/
	private String mqMessageRes;
	
	/*发送人*/
	private String sender;
	/*文件列表*/
	private List<FileMessageModel> fileMessages = new ArrayList<FileMessageModel>();
	/*对应环节id*/
	private String stepId;
	/*附加信息，可以携带自定义信息，后续可以解析使用*/
	private String remark;
	
	/**
	 * @param shortMessage 短信
	 * @param mailMessage 邮件
	 * @param mqMessage 消息队列
	 */
	public WorkflowMessage(boolean shortMessage, boolean mailMessage,boolean mqMessage){
		// Each flag is taken as given, so passing false turns that channel off; this is the only
		// constructor that can disable channels up front.
		this.shortMessage = shortMessage;
		this.mailMessage = mailMessage;
		this.mqMessage = mqMessage;
	}

	/**
	 * Leaves all three channel flags at their default of true and the file list empty, so every
	 * channel is enabled until a setter turns it off.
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

	/**
	 * 获得文件消息
	 * @return 文件消息列表
	 */
	public List<FileMessageModel> getFileMessages() {
		// Returns the live list, not a copy, so additions through it or through addFileMessage
		// both show in this message.
		return fileMessages;
	}

	/**
	 * Appends without null or duplicate checks, so the same model added twice appears twice in
	 * getFileMessages.
	 */
	public void addFileMessage(FileMessageModel fm) {
		this.fileMessages.add(fm);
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
