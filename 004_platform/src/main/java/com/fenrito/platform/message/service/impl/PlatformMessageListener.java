/*
 * Hooks into the WebSocket lifecycle. After a user binds, it loads that user's not-yet-received
 * messages and pushes them as a single JSON message. Before a WebSocket message is sent, it saves
 * it as a platform message and writes the generated key back onto the outgoing object, so the key
 * travels with the delivery. The other hooks only log. The message service is fetched from the
 * Spring context on every call; the class holds no fields.
 */
package com.fenrito.platform.message.service.impl;

import com.fenrito.platform.common.component.websocket.model.WsMessageVO;
import com.fenrito.platform.common.component.websocket.service.IMessageListener;
import com.fenrito.platform.common.component.websocket.utils.WebSocketHelper;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.message.constants.MessageConstants;
import com.fenrito.platform.message.model.MessageBO;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.service.IMessageService;

import java.util.List;

/**
 * @Description 平台消息监听器：用户绑定后推送其未接收的消息；经 WebSocket 发送的消息先保存为平台消息。
 */
public class PlatformMessageListener implements IMessageListener {

	@Override
	public void beforeBindUser(String tenantId, String fsyhid) throws Exception {
		LoggerUtil.info(this.getClass(), "WebSocket绑定用户：" + fsyhid);
	}

	/**
	 * 推送该用户未接收的消息（消息类型 not_received_message，内容为消息列表的 JSON）
	 */
	@Override
	public void afterBindUser(String tenantId, String fsyhid) throws Exception {
		// An empty user ID has no messages to push.
		if (StringUtils.isEmpty(fsyhid)) {
			return;
		}
		MessageBO condition = new MessageBO();
		condition.setJszt(MessageConstants.RECEIVE_STATE_NOT_RECEIVED);
		// findUserMessage sets the condition's jsyhid to fsyhid, so only this user's not-received
		// rows are returned.
		List<MessageBO> messages = getMessageService().findUserMessage(fsyhid, condition);
		if (CollectionUtils.isNotEmpty(messages)) {
			WsMessageVO wsMessageVO = new WsMessageVO();
			wsMessageVO.setTenantId(tenantId);
			wsMessageVO.setXxlx(MessageConstants.NOT_RECEIVED_MESSAGE);
			wsMessageVO.setXxnr(JsonHelper.parseObject(messages));
			// Pushing does not change the reception state; receiveMessage is what sets jszt to
			// received.
			WebSocketHelper.send(fsyhid, wsMessageVO);
		}
	}

	/**
	 * 保存消息（未指定接收人时发给所有用户），并把消息主键带给接收端
	 */
	@Override
	public void beforeSend(WsMessageVO wsMessageVO) throws Exception {
		MessageVO messageVO = new MessageVO();
		messageVO.setXxlx(wsMessageVO.getXxlx());
		messageVO.setXxbt(wsMessageVO.getXxbt());
		messageVO.setXxnr(wsMessageVO.getXxnr());
		messageVO.setLj(wsMessageVO.getLj());
		messageVO.setFsyhid(wsMessageVO.getFsyhid());
		messageVO.setKzcs(wsMessageVO.getKzcs());
		MessageVO saved;
		// Null or empty recipients go to addMessage4All, because addMessage4User rejects them.
		if (CollectionUtils.isEmpty(wsMessageVO.getJsyhids())) {
			saved = getMessageService().addMessage4All(messageVO);
		} else {
			saved = getMessageService().addMessage4User(messageVO, wsMessageVO.getJsyhids());
		}
		// Writes the stored message key back onto the outgoing message, so it goes out with the
		// delivery.
		wsMessageVO.setXh(saved.getXh());
	}

	@Override
	public void afterSend(WsMessageVO wsMessageVO) throws Exception {
		LoggerUtil.info(this.getClass(), "WebSocket消息已提交发送：" + wsMessageVO.getXh());
	}

	@Override
	public void beforeClose(String tenantId, String fsyhid) throws Exception {
		LoggerUtil.info(this.getClass(), "WebSocket连接关闭：" + fsyhid);
	}

	@Override
	public void afterClose(String tenantId, String fsyhid) throws Exception {
		LoggerUtil.info(this.getClass(), "WebSocket连接已关闭：" + fsyhid);
	}

	private IMessageService getMessageService() {
		// Looked up by implementation class from the Spring context on each call.
		return (IMessageService) Toolkit.getSpringBean(MessageServiceImpl.class);
	}
}
