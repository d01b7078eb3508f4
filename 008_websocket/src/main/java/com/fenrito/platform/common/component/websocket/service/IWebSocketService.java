package com.fenrito.platform.common.component.websocket.service;

import com.fenrito.platform.common.component.websocket.exception.WebSocketException;
import com.fenrito.platform.common.component.websocket.model.WsMessageVO;

import io.netty.channel.Channel;

/**
 * websocket服务。
 */
public interface IWebSocketService {
	
	/**
	 * 绑定websocket用户。
	 * @param tenantId 租户ID
	 * @param fsyhid 用户ID
	 * @param channel websocket通道
	 */
	void bindUser(String tenantId, String fsyhid, Channel channel) throws WebSocketException;

	/**
	 * 发送消息。
	 * @param wsMessageVO 消息内容
	 */
	void send(WsMessageVO wsMessageVO) throws WebSocketException;
	
}
