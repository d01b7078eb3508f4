/*
 * Default IWebSocketService. bindUser adds the channel to the user's channel set in
 * WebSocketServerHandler's static maps. send hands delivery to WebSocketHelper on a new thread: to
 * the listed receivers, or to everyone when no receivers are given. Errors raised inside either
 * method are logged and rethrown as WebSocketException.
 */
package com.fenrito.platform.common.component.websocket.service.impl;

import com.fenrito.platform.common.component.websocket.exception.WebSocketException;
import com.fenrito.platform.common.component.websocket.model.WsMessageVO;
import com.fenrito.platform.common.component.websocket.netty.WebSocketServerHandler;
import com.fenrito.platform.common.component.websocket.service.IWebSocketService;
import com.fenrito.platform.common.component.websocket.utils.WebSocketHelper;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;

import io.netty.channel.Channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 默认的WebSocket服务类。
 */
public class PlatformWebSocketServiceImpl implements IWebSocketService {

	@Override
	public void bindUser(String tenantId, String fsyhid, Channel channel) throws WebSocketException {
		try {
			// The class-wide lock makes the read, create, add and put steps one unit, so two first
			// binds for the same user cannot each create a set and have one overwrite the other.
			synchronized (PlatformWebSocketServiceImpl.class) {
				CopyOnWriteArraySet<Channel> channelSet = WebSocketServerHandler.getUserChannelSet(tenantId, fsyhid);
				// A user with no binding yet gives null here, which counts as empty, so a fresh
				// set is created.
				if (CollectionUtils.isEmpty(channelSet)) {
					channelSet = new CopyOnWriteArraySet<>();
				}
				channelSet.add(channel);
				// Needed when a new set was created; for an existing set, this re-puts the same
				// instance.
				WebSocketServerHandler.putUserChannelSet(tenantId, fsyhid, channelSet);
			}
		} catch (Exception ex) {
			LoggerUtil.error(PlatformWebSocketServiceImpl.class, "绑定用户异常：{} {}", new Object[]{fsyhid, channel, ex});
			throw new WebSocketException("绑定用户异常：" + fsyhid + ", " + channel, ex);
		}
	}

	@Override
	public void send(final WsMessageVO wsMessageVO) throws WebSocketException {
		try {
			// The caller returns at once, so the catch below only sees failures in creating or
			// starting the thread, not errors during delivery.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<String> receiverIds = wsMessageVO.getJsyhids();
					if (CollectionUtils.isEmpty(receiverIds)) {     // 未指定接收人时发送给所有人
						WebSocketHelper.send4All(wsMessageVO);
					} else {
						WebSocketHelper.send(receiverIds, wsMessageVO);
					}
				}
			}).start();
		} catch (Exception ex) {
			LoggerUtil.error(PlatformWebSocketServiceImpl.class, "发送websocket消息异常：{}", new Object[]{wsMessageVO, ex});
			throw new WebSocketException("发送websocket消息异常：" + wsMessageVO, ex);
		}
	}
	
}
