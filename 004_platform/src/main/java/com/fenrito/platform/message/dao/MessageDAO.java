package com.fenrito.platform.message.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.message.model.MessageBO;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.model.ReceptionVO;

import java.util.List;
import java.util.Map;

/**
 * Mapper for the message tables. getCurUserUnreadMsgCount takes the user ID as an argument, unlike
 * the service method of the same name, which takes none. findUserMessage backs the service's
 * findCurUserMessage. addReceptions takes a loose parameter map rather than a VO.
 */
@AutoLoadDAO
public interface MessageDAO extends BaseDAO {
	/**
	 * @description: 添加消息.
	 * @param MessageVO：消息VO对象
	 * @return int
	 */
	public int addMessage(MessageVO messageVO);
	
	/**
	 * @description: 添加接收记录.
	 * @param Map<String, Object> params：参数
	 * @return int
	 */
	public int addReceptions(Map<String, Object> params);
	
	/**
	 * @description: 获取消息.
	 * @param xh：消息主键
	 * @return MessageVO
	 */
	public MessageVO getMessage(String xh);

	/**
	 * @description: 查询消息.
	 * @param MessageVO：消息VO对象
	 * @return List<MessageVO>
	 */
	public List<MessageVO> findMessage(MessageVO messageVO);
	
	/**
	 * @description: 查询接收记录.
	 * @param ReceptionVO：接收记录VO对象
	 * @return List<ReceptionVO>
	 */
	public List<ReceptionVO> findReception(ReceptionVO receptionVO);
	
	/**
	 * @description: 更新接收记录.
	 * @param ReceptionVO：接收记录VO对象
	 * @return int
	 */
	public int updateReception(ReceptionVO receptionVO);
	
	/**
	 * @description: 获取当前用户消息.
	 * @param ReceptionVO：接收记录VO对象
	 * @return MessageBO
	 */
	public MessageBO getCurUserMessage(ReceptionVO receptionVO);
	
	/**
	 * @description: 查询当前用户消息.
	 * @param MessageBO：当前用户消息BO对象
	 * @return List<MessageBO>
	 */
	public List<MessageBO> findUserMessage(MessageBO messageBO);
	
	/**
	 * @description: 获取当前用户未读消息数量.
	 * @param String：用户ID
	 * @return int
	 */
	public int getCurUserUnreadMsgCount(String yhId);
}
