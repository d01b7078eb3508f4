/*
 * Keeps the three display settings as plain fields behind the IPushServerService accessors, so a
 * concrete service adds only its own message logic; each value is null until its setter runs.
 */
package com.fenrito.mobile.server.push;

/**
 * 推送消息服务的抽象基类：保存服务的展现方式、链接地址和消息类型，
 * 这些值由InitServer复制到该服务取得的每条消息上
 */
public abstract class AbstractPushServerService implements IPushServerService {

	/** 展现方式 */
	private String showMode;

	/** 链接地址 */
	private String linkPath;

	/** 消息类型 */
	private String messageType;

	@Override
	public void setShowMode(String showMode) {
		this.showMode = showMode;
	}

	@Override
	public String getShowMode() {
		return showMode;
	}

	@Override
	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}

	@Override
	public String getLinkPath() {
		return linkPath;
	}

	@Override
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	@Override
	public String getMessageType() {
		return messageType;
	}
}
