package com.fenrito.platform.common.component.websocket.service;

public interface IWebSocketConfig {

	/**
	 * 是否开启WebSocket服务。
	 * @return true:开启 false:关闭
	 */
	boolean isOpen();
	
	/**
	 * 获取监听地址。
	 * @return 监听地址
	 */
	String getWsUrl();
	
	/**
	 * 获取消息监听器。
	 * @return 消息监听器
	 */
	IMessageListener getMessageListener();
	
}
