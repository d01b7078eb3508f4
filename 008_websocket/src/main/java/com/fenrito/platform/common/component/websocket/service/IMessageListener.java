package com.fenrito.platform.common.component.websocket.service;

import com.fenrito.platform.common.component.websocket.model.WsMessageVO;

/**
 * 消息监听器。
 */
public interface IMessageListener {
	
	/**
	 * WebSocket连接后绑定用户操作前处理。
	 * @param tenantId 租户ID
	 * @param fsyhid 发送用户ID
	 * @throws Exception
	 */
	void beforeBindUser(String tenantId, String fsyhid) throws Exception;

	/**
	 * WebSocket连接后绑定用户操作后处理。
	 * @param tenantId 租户ID
	 * @param fsyhid 发送用户ID
	 * @throws Exception
	 */
	void afterBindUser(String tenantId, String fsyhid) throws Exception;

	/**
	 * WebSocket发送消息前处理。
	 * @param wsMessageVO 消息实体
	 * @throws Exception
	 */
	void beforeSend(WsMessageVO wsMessageVO) throws Exception;

	/**
	 * WebSocket发送消息后处理。
	 * @param wsMessageVO 消息实体
	 * @throws Exception
	 */
	void afterSend(WsMessageVO wsMessageVO) throws Exception;

	/**
	 * WebSocket连接关闭前处理。
	 * @param tenantId 租户ID
	 * @param fsyhid 发送用户ID
	 * @throws Exception
	 */
	void beforeClose(String tenantId, String fsyhid) throws Exception;

	/**
	 * WebSocket连接关闭后处理。
	 * @param tenantId 租户ID
	 * @param fsyhid 发送用户ID
	 * @throws Exception
	 */
	void afterClose(String tenantId, String fsyhid) throws Exception;
	
}
