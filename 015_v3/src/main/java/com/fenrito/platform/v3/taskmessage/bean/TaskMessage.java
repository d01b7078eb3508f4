package com.fenrito.platform.v3.taskmessage.bean;

/**
 * 任务消息  对应表:T_XTGL_TASKMSG_XXB
 * <p>
 * The send flags are Boolean: null means "not set", and TaskMsgUtils.sendMessage then takes the
 * value of the message configuration of the same business.
 */
public class TaskMessage {
	private String id; //序号 XH
	private String jobRunDetailId; //调度运行明细 DETAILID
	private String refId; //关联业务序号 GLXH
	private String businessId; //业务编号 YWXH
	private String businessType; //业务类型 YWLX
	private String message; //提示信息 TSXX
	private String messageType; //消息类型 XXLX 1:普通 2:警告 3:报警
	private String path; //详情路径 XQLJ
	private String confirmType; //确认方式 QRFS
	private String warmWay; //提醒方式 TXFS
	private double warmDay; //提醒周期(天) TXZQ
	private Boolean sendShortMessage; //是否发短信 SFFDX
	private Boolean sendSystemMessage; //是否发系统消息 SFFXTXX
	private Boolean sendEmail; //是否发邮件 SFFYJ
	private String mark; //备注 BZ
	private String mark1; //备注1 BZ1
	private String mark2; //备注2 BZ2
	private String mark3; //备注3 BZ3
	private String mark4; //备注4 BZ4

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobRunDetailId() {
		return jobRunDetailId;
	}

	public void setJobRunDetailId(String jobRunDetailId) {
		this.jobRunDetailId = jobRunDetailId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getConfirmType() {
		return confirmType;
	}

	public void setConfirmType(String confirmType) {
		this.confirmType = confirmType;
	}

	public String getWarmWay() {
		return warmWay;
	}

	public void setWarmWay(String warmWay) {
		this.warmWay = warmWay;
	}

	public double getWarmDay() {
		return warmDay;
	}

	public void setWarmDay(double warmDay) {
		this.warmDay = warmDay;
	}

	public Boolean isSendShortMessage() {
		return sendShortMessage;
	}

	public void setSendShortMessage(Boolean sendShortMessage) {
		this.sendShortMessage = sendShortMessage;
	}

	public Boolean isSendSystemMessage() {
		return sendSystemMessage;
	}

	public void setSendSystemMessage(Boolean sendSystemMessage) {
		this.sendSystemMessage = sendSystemMessage;
	}

	public Boolean isSendEmail() {
		return sendEmail;
	}

	public void setSendEmail(Boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMark1() {
		return mark1;
	}

	public void setMark1(String mark1) {
		this.mark1 = mark1;
	}

	public String getMark2() {
		return mark2;
	}

	public void setMark2(String mark2) {
		this.mark2 = mark2;
	}

	public String getMark3() {
		return mark3;
	}

	public void setMark3(String mark3) {
		this.mark3 = mark3;
	}

	public String getMark4() {
		return mark4;
	}

	public void setMark4(String mark4) {
		this.mark4 = mark4;
	}
}
