package com.fenrito.platform.v3.taskmessage.bean;

/**
 * 任务消息配置  对应表:T_XTGL_TASKMSG_CONFIG
 * <p>
 * One row per business (YWXH); it gives the defaults of the messages sent for that business.
 * A configuration created in code (the default one TaskMsgUtils.sendMessage saves when a business
 * has none) is valid (SFYX = 1), so the cache finds it again after a reload.
 */
public class TaskMessageConfig {
	private String id; //序号 XH
	private String businessId; //业务编号 YWXH
	private String businessType; //业务类型 YWLX
	private String messageType; //消息类型 XXLX
	private String path; //详情路径 XQLJ
	private String promptWay; //推送方式 TSFS 1:推送 2:查看
	private String warmWay; //提醒方式 TXFS 1:只提醒一次 2:周期提醒
	private double warmDay; //提醒周期(天) TXZQ
	private String confirmType; //确认方式 QRFS 1:点击 2:执行业务
	private boolean sfyx = true; //是否有效 SFYX
	private boolean sendShortMessage; //是否发短信 SFFDX
	private boolean sendSystemMessage; //是否发系统消息 SFFXTXX
	private boolean sendEmail; //是否发邮件 SFFYJ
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

	public String getPromptWay() {
		return promptWay;
	}

	public void setPromptWay(String promptWay) {
		this.promptWay = promptWay;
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

	public String getConfirmType() {
		return confirmType;
	}

	public void setConfirmType(String confirmType) {
		this.confirmType = confirmType;
	}

	public boolean getSfyx() {
		return sfyx;
	}

	public void setSfyx(boolean sfyx) {
		this.sfyx = sfyx;
	}

	public boolean isSendShortMessage() {
		return sendShortMessage;
	}

	public void setSendShortMessage(boolean sendShortMessage) {
		this.sendShortMessage = sendShortMessage;
	}

	public boolean isSendSystemMessage() {
		return sendSystemMessage;
	}

	public void setSendSystemMessage(boolean sendSystemMessage) {
		this.sendSystemMessage = sendSystemMessage;
	}

	public boolean isSendEmail() {
		return sendEmail;
	}

	public void setSendEmail(boolean sendEmail) {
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
