/*
 * Stores platform messages with a reception row for each recipient, and reads and updates them. A
 * send goes through addMessage, which inserts the message row and then one batch of reception
 * rows, each not received and unread. Receive, read, read-all and ignore each build a ReceptionVO
 * scoped to the logged-in user and pass it to one DAO update, returning the row count. The
 * online-user methods read from WebSocketHelper. Most failures are logged and rewrapped in a
 * MessageException that names the operation.
 */
package com.fenrito.platform.message.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.websocket.utils.WebSocketHelper;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.message.constants.MessageConstants;
import com.fenrito.platform.message.dao.MessageDAO;
import com.fenrito.platform.message.exception.MessageException;
import com.fenrito.platform.message.model.MessageBO;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.model.ReceptionVO;
import com.fenrito.platform.message.service.IMessageService;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 消息服务：消息及其接收记录的保存、查询和状态变更；在线用户取自 WebSocket 服务。
 *
 */
@Service("MessageServiceImpl")
public class MessageServiceImpl extends BaseService implements IMessageService {

	/**
	 * Every database read and write in this class goes through this DAO.
	 */
	@Autowired
	private MessageDAO messageDAO;

	@Override
	public MessageVO addMessage4All(MessageVO messageVO) throws MessageException {
		// A null recipient list marks a broadcast for addMessage and the DAO.
		return addMessage(messageVO, null);
	}

	@Override
	public MessageVO addMessage4User(MessageVO messageVO, List<String> jsyhids) throws MessageException {
		// Null and empty lists are both rejected, so a targeted send cannot reach the
		// null-recipient broadcast path.
		if (CollectionUtils.isEmpty(jsyhids)) {
			throw new MessageException("接收用户不能为空");
		}
		return addMessage(messageVO, jsyhids);
	}

	/**
	 * 保存一条新消息及其接收记录（jsyhids 为空时发给所有有效用户），返回保存的消息记录（新对象，不改动入参）
	 */
	private MessageVO addMessage(MessageVO messageVO, List<String> jsyhids) throws MessageException {
		try {
			Date now = new Date();
			MessageVO record = new MessageVO();
			record.setXh(Toolkit.getID());
			record.setXxlx(messageVO.getXxlx());
			record.setXxbt(messageVO.getXxbt());
			record.setXxnr(messageVO.getXxnr());
			record.setLj(messageVO.getLj());
			record.setKzcs(messageVO.getKzcs());
			// The sender is the explicit fsyhid if given, else the logged-in user, else an empty
			// string when getCurrUser returns null.
			String fsyhid = messageVO.getFsyhid();
			if (StringUtils.isEmpty(fsyhid)) {
				UserVO user = getCurrUser();
				fsyhid = user == null ? "" : user.getYhid();
			}
			record.setFsyhid(fsyhid);
			// The name is looked up only when none is supplied; getUserName returns an empty
			// string for unknown users or failed lookups, so the save never fails on the name.
			record.setFsyhmc(StringUtils.isEmpty(messageVO.getFsyhmc()) ? getUserName(fsyhid) : messageVO.getFsyhmc());
			record.setCjr(fsyhid);
			record.setCjsj(now);
			record.setXgr(fsyhid);
			record.setXgsj(now);
			// The message row goes in first because every reception row carries its key as XXXH.
			messageDAO.addMessage(record);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("XXXH", record.getXh());
			params.put("JSYHIDS", jsyhids);
			// New receptions start not received and unread; receiveMessage, readMessage and
			// ignoreMessage change them later.
			params.put("JSZT", MessageConstants.RECEIVE_STATE_NOT_RECEIVED);
			params.put("YDZT", MessageConstants.READ_STATE_UNREAD);
			params.put("CJR", fsyhid);
			params.put("CJSJ", now);
			messageDAO.addReceptions(params);
			return record;
		} catch (MessageException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "添加消息异常", e);
			throw new MessageException("添加消息异常", e);
		}
	}

	@Override
	public MessageVO getMessage(String messageId) throws MessageException {
		try {
			return messageDAO.getMessage(messageId);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取消息异常", e);
			throw new MessageException("获取消息异常", e);
		}
	}

	@Override
	public List<MessageVO> findMessage(MessageVO messageVO) throws MessageException {
		try {
			return messageDAO.findMessage(messageVO);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询消息异常", e);
			throw new MessageException("查询消息异常", e);
		}
	}

	@Override
	public List<ReceptionVO> findReception(ReceptionVO receptionVO) throws MessageException {
		try {
			return messageDAO.findReception(receptionVO);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询接收记录异常", e);
			throw new MessageException("查询接收记录异常", e);
		}
	}

	@Override
	public int receiveMessage(List<String> xxxhs) throws MessageException {
		// Sets only the receive state and time; the read fields stay unset in the update criteria.
		ReceptionVO receptionVO = newCurUserReception(xxxhs);
		receptionVO.setJszt(MessageConstants.RECEIVE_STATE_RECEIVED);
		receptionVO.setJssj(new Date());
		return updateReception(receptionVO);
	}

	@Override
	public int readMessage(List<String> xxxhs) throws MessageException {
		ReceptionVO receptionVO = newCurUserReception(xxxhs);
		receptionVO.setYdzt(MessageConstants.READ_STATE_READ);
		receptionVO.setYdsj(new Date());
		return updateReception(receptionVO);
	}

	@Override
	public int readAllMessage() throws MessageException {
		// Passing null rather than an empty list selects all of the user's receptions, as
		// newCurUserReception allows.
		ReceptionVO receptionVO = newCurUserReception(null);
		receptionVO.setYdzt(MessageConstants.READ_STATE_READ);
		receptionVO.setYdsj(new Date());
		return updateReception(receptionVO);
	}

	@Override
	public int ignoreMessage(List<String> xxxhs) throws MessageException {
		ReceptionVO receptionVO = newCurUserReception(xxxhs);
		// Ignoring writes the same ydzt and ydsj fields as reading, so ydsj records when either
		// action happened.
		receptionVO.setYdzt(MessageConstants.READ_STATE_IGNORE);
		receptionVO.setYdsj(new Date());
		return updateReception(receptionVO);
	}

	/**
	 * 当前用户的接收记录条件（xxxhs 为消息主键集合，空时为该用户的全部未读消息）
	 */
	private ReceptionVO newCurUserReception(List<String> xxxhs) throws MessageException {
		// Null means all, but an empty list is an error, so an empty selection cannot widen into
		// an update of every row.
		if (xxxhs != null && xxxhs.isEmpty()) {
			throw new MessageException("消息主键不能为空");
		}
		ReceptionVO receptionVO = new ReceptionVO();
		receptionVO.setJsyhid(getCurUserId());
		receptionVO.setXxxhs(xxxhs);
		// The receiver is recorded as the modifier of their own reception rows.
		receptionVO.setXgr(receptionVO.getJsyhid());
		receptionVO.setXgsj(new Date());
		return receptionVO;
	}

	private int updateReception(ReceptionVO receptionVO) throws MessageException {
		try {
			return messageDAO.updateReception(receptionVO);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "更新接收记录异常", e);
			throw new MessageException("更新接收记录异常", e);
		}
	}

	@Override
	public int getOnlineUserCount(String tenantId) throws MessageException {
		try {
			return WebSocketHelper.getOnlineUserCount(tenantId);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询在线用户数量异常", e);
			throw new MessageException("查询在线用户数量异常", e);
		}
	}

	@Override
	public List<UserVO> findOnlineUsers(String tenantId) throws MessageException {
		try {
			List<UserVO> users = new ArrayList<UserVO>();
			// Each online ID is resolved through UserHelper; IDs that yield no user or an empty
			// yhid are skipped.
			for (String yhid : WebSocketHelper.getOnlineUserIds(tenantId)) {
				UserVO user = UserHelper.getUser(yhid);
				if (user != null && StringUtils.isNotEmpty(user.getYhid())) {
					// Clears yhmm on the object returned by UserHelper before it is added to the
					// result.
					user.setYhmm(null);
					users.add(user);
				}
			}
			return users;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询在线用户异常", e);
			throw new MessageException("查询在线用户异常", e);
		}
	}

	@Override
	public MessageBO getCurUserMessage(String xxxh) throws MessageException {
		try {
			ReceptionVO receptionVO = new ReceptionVO();
			receptionVO.setXxxh(xxxh);
			// The receiver filter is always the logged-in user, and getCurUserId throws if there
			// is none, before any query runs.
			receptionVO.setJsyhid(getCurUserId());
			return messageDAO.getCurUserMessage(receptionVO);
		} catch (MessageException e) {
			throw e;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取当前用户消息异常", e);
			throw new MessageException("获取当前用户消息异常", e);
		}
	}

	@Override
	public List<MessageBO> findCurUserMessage(MessageBO messageBO) throws MessageException {
		return findUserMessage(getCurUserId(), messageBO);
	}

	@Override
	public int getCurUserUnreadMsgCount() throws MessageException {
		// Fails with "not logged in" before any query when there is no current user.
		return getUserUnreadMsgCount(getCurUserId());
	}

	@Override
	public int getUserUnreadMsgCount(String yhid) throws MessageException {
		try {
			// Despite the DAO method's name, it counts unread messages for whatever yhid it is
			// given.
			return messageDAO.getCurUserUnreadMsgCount(yhid);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取用户未读消息数量异常", e);
			throw new MessageException("获取用户未读消息数量异常", e);
		}
	}

	@Override
	public List<MessageBO> findUserMessage(String yhid, MessageBO messageBO) throws MessageException {
		try {
			// Null criteria become an empty MessageBO; a non-null one is changed in place, with
			// jsyhid replaced by yhid.
			MessageBO condition = messageBO == null ? new MessageBO() : messageBO;
			condition.setJsyhid(yhid);
			return messageDAO.findUserMessage(condition);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询用户消息异常", e);
			throw new MessageException("查询用户消息异常", e);
		}
	}

	/**
	 * 当前登录用户ID
	 */
	private String getCurUserId() throws MessageException {
		UserVO user = getCurrUser();
		// A null user and a user with an empty yhid both count as not logged in.
		if (user == null || StringUtils.isEmpty(user.getYhid())) {
			throw new MessageException("当前用户未登录");
		}
		return user.getYhid();
	}

	/**
	 * 用户名称（用户不存在时为空串）
	 */
	private String getUserName(String yhid) {
		if (StringUtils.isEmpty(yhid)) {
			return "";
		}
		try {
			UserVO user = UserHelper.getUser(yhid);
			return user == null || user.getYhmc() == null ? "" : user.getYhmc();
		} catch (Exception e) {
			// Logged at info level and swallowed, so a failed name lookup does not stop a message
			// being saved.
			LoggerUtil.info(this.getClass(), "获取用户名称失败：" + yhid);
			return "";
		}
	}
}
