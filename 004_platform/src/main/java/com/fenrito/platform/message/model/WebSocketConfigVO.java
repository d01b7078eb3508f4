/*
 * Bean holding a WebSocket on/off flag, false unless set, and its address string; getIsOpen and
 * setIsOpen expose the flag as property isOpen.
 */
package com.fenrito.platform.message.model;

/**
 * @description WebSocket配置VO
 *
 */
public class WebSocketConfigVO {
	
	/**
	 * 是否开启
	 */
	private boolean isOpen = false;
	
	/**
	 * WebSocket地址
	 */
	private String wsUrl;

	public boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getWsUrl() {
		return wsUrl;
	}

	public void setWsUrl(String wsUrl) {
		this.wsUrl = wsUrl;
	}
	
}
