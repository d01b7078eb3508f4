package com.fenrito.platform.v3.taskmessage.bean;

/**
 * 任务消息接收人  对应表:T_XTGL_TASKMSG_XXYH
 * <p>
 * A new recipient row has not been looked at, confirmed or notified yet; those flags and the look
 * count (CKCS) are changed afterwards by SQL updates in TaskMsgFactory.
 */
public class TaskMessageUser {
	private String id; //序号 XH
	private String messageId; //消息序号 XXBXH
	private String userId; //用户编号 YHID
	private String userName; //用户名称 YHMC
	private String messageType; //推送方式 XXLX
	private boolean sendedSMS; //是否已发短信 SFYFDX
	private boolean sendedEmail; //是否已发邮件 SFYFYJ
	private boolean looked; //是否查看 SFCK
	private boolean confirmed; //是否确认 SFQR
	private int ckcs; //查看次数 CKCS

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public boolean isSendedSMS() {
		return sendedSMS;
	}

	public boolean isSendedEmail() {
		return sendedEmail;
	}

	public boolean isLooked() {
		return looked;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public int getCkcs() {
		return ckcs;
	}
}
