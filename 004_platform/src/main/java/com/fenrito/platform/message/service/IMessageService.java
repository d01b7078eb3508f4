package com.fenrito.platform.message.service;

import com.fenrito.platform.message.exception.MessageException;
import com.fenrito.platform.message.model.MessageBO;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.model.ReceptionVO;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.List;

/**
 * @description 消息服务接口.
 *
 */
public interface IMessageService {
	/**
	 * @description：添加消息（给所有用户发送消息）.
	 * @param messageVO：消息对象
	 * @return MessageVO
	 */
	public MessageVO addMessage4All(MessageVO messageVO) throws MessageException;

	/**
	 * @description：添加消息（给指定用户发送消息）.
	 * @param messageVO：消息对象
	 * @param jsyhids：接收用户ID集合
	 * @return MessageVO
	 */
	public MessageVO addMessage4User(MessageVO messageVO, List<String> jsyhids) throws MessageException;

	/**
	 * @description：获取消息.
	 * @param messageId：消息主键
	 * @return MessageVO
	 */
	public MessageVO getMessage(String messageId) throws MessageException;
	
	/**
	 * @description：查询消息.
	 * @param messageVO：消息VO对象
	 * @return List<MessageVO>
	 */
	public List<MessageVO> findMessage(MessageVO messageVO) throws MessageException;
	
	/**
	 * @description：查询接收记录.
	 * @param receptionVO：接收记录VO对象
	 * @return List<ReceptionVO>
	 */
	public List<ReceptionVO> findReception(ReceptionVO receptionVO) throws MessageException;
	
	/**
	 * @description：接收消息.
	 * @param xxxhs：接收记录主键集合
	 * @return int
	 */
	public int receiveMessage(List<String> xxxhs) throws MessageException;
	
	/**
	 * @description：阅读消息.
	 * @param xxxhs：接收记录主键集合
	 * @return int
	 */
	public int readMessage(List<String> xxxhs) throws MessageException;
	
	/**
	 * @description：阅读所有消息.
	 * @return int
	 */
	public int readAllMessage() throws MessageException;
	
	/**
	 * @description：忽略消息.
	 * @param xxxhs：接收记录主键集合
	 * @return int
	 */
	public int ignoreMessage(List<String> xxxhs) throws MessageException;
	
	/**
	 * @description: 查询在线用户数量.
	 * @param tenantId：租户ID
	 * @return int
	 */
	public int getOnlineUserCount(String tenantId) throws MessageException;
	
	/**
	 * @description: 查询在线用户.
	 * @param tenantId：租户ID
	 * @return List<UserVO>
	 */
	public List<UserVO> findOnlineUsers(String tenantId) throws MessageException;
	
	/**
	 * @description：获取当前用户消息.
	 * @param xxxh：消息信息主键
	 * @return MessageBO
	 */
	public MessageBO getCurUserMessage(String xxxh) throws MessageException;
	
	/**
	 * @description：查询当前用户消息.
	 * @param messageBO：用户消息BO对象
	 * @return List<MessageBO>
	 */
	public List<MessageBO> findCurUserMessage(MessageBO messageBO) throws MessageException;
	
	/**
	 * @description：获取当前用户未读消息数量.
	 * @return int
	 */
	public int getCurUserUnreadMsgCount() throws MessageException;
	
	/**
	 * @description：获取用户未读消息数量.
	 * @param yhid：用户主键
	 * @return int
	 */
	public int getUserUnreadMsgCount(String yhid) throws MessageException;
	
	/**
	 * @description：查询用户消息.
	 * @param yhid：用户主键
	 * @param messageBO：用户消息BO对象
	 * @return List<MessageBO>
	 */
	public List<MessageBO> findUserMessage(String yhid, MessageBO messageBO) throws MessageException;
	
}
