/*
 * Stores a message through the message service on the caller's thread, then pushes a copy of the
 * stored message over WebSocket from a newly started thread, either to everyone or to the given
 * receivers. The caller returns once the message is saved and does not wait for, or see failures
 * of, the push.
 */
package com.fenrito.platform.message.utils;

import com.fenrito.platform.common.component.websocket.model.WsMessageVO;
import com.fenrito.platform.common.component.websocket.utils.WebSocketHelper;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.service.IMessageService;
import com.fenrito.platform.message.service.impl.MessageServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description MessageSendHelper
 */
public class MessageSendHelper {

	/**
	 * @param messageVO
	 */
	public static void sendMessage4All(MessageVO messageVO) {
		IMessageService messageService = (IMessageService) Toolkit.getSpringBean(MessageServiceImpl.class);

		// The pushed copy is built from the object addMessage4All returns, not from the argument
		// passed in.
		final MessageVO msgVO = messageService.addMessage4All(messageVO);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 发送消息
				WsMessageVO wsMessageVO = convertMessageVO(msgVO);
				WebSocketHelper.send4All(wsMessageVO);
			}
		}).start();
	}

	/**
	 * @param receiverId 接收人ID
	 * @param messageVO
	 */
	public static void sendMessage(String receiverId, MessageVO messageVO) {
		IMessageService messageService = (IMessageService) Toolkit.getSpringBean(MessageServiceImpl.class);

		List<String> receiverIds = new ArrayList<>();
		// A single receiver is wrapped in a list so it goes through the same addMessage4User call
		// as the list overload, while the push still targets only that one ID.
		receiverIds.add(receiverId);
		
		final MessageVO msgVO = messageService.addMessage4User(messageVO, receiverIds);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				WsMessageVO wsMessageVO = convertMessageVO(msgVO);
				// 发送消息
				WebSocketHelper.send(receiverId, wsMessageVO);
			}
		}).start();
	}
	
	/**
	 * Unlike the single-ID overload, the push here sends to the whole list that was stored.
	 */
	public static void sendMessage(final List<String> receiverIds, MessageVO messageVO) {
		IMessageService messageService = (IMessageService) Toolkit.getSpringBean(MessageServiceImpl.class);
		
		final MessageVO msgVO = messageService.addMessage4User(messageVO, receiverIds);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				WsMessageVO wsMessageVO = convertMessageVO(msgVO);
				// 发送消息
				WebSocketHelper.send(receiverIds, wsMessageVO);
			}
		}).start();
	}

	/**
	 * Copies seven fields into the WebSocket payload; any other MessageVO fields are not sent.
	 */
	private static WsMessageVO convertMessageVO(MessageVO msgVO) {
		WsMessageVO wsMessageVO = new WsMessageVO();
		wsMessageVO.setXh(msgVO.getXh());
		wsMessageVO.setXxlx(msgVO.getXxlx());
		wsMessageVO.setXxbt(msgVO.getXxbt());
		wsMessageVO.setXxnr(msgVO.getXxnr());
		wsMessageVO.setLj(msgVO.getLj());
		wsMessageVO.setFsyhid(msgVO.getFsyhid());
		wsMessageVO.setKzcs(msgVO.getKzcs());
		return wsMessageVO;
	}

}
