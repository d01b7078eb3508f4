/*
 * Spring MVC controller for messages, serving two kinds of handler: page handlers call the
 * inherited setToken and return a view name, while @ResponseBody handlers read a JSON body and
 * delegate to the injected message service. The list endpoints call DataHelper.startPage with the
 * posted page number and size right before the service query, then wrap the returned list in
 * PlatformPageInfo, a PageInfo type, so paging data goes back with the rows. The status endpoints
 * pass the posted xxxhs key list from a ReceptionVO straight to the service.
 */
package com.fenrito.platform.message.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.message.exception.MessageException;
import com.fenrito.platform.message.model.MessageBO;
import com.fenrito.platform.message.model.MessageVO;
import com.fenrito.platform.message.model.ReceptionVO;
import com.fenrito.platform.message.service.IMessageService;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @description 消息管理控制器
 *
 */
@Controller
@RequestMapping("/platform/message/messagecontroller")
public class MessageController extends BaseController {
	
	/**
	 * Every JSON handler in this controller delegates to this service; none reads data on its own.
	 */
	@Autowired
	private IMessageService messageService;
	
	/**
	 * @description: 进入发送消息页面.
	 * @return String
	 */
	@RequestMapping("/messagesend")
	public String messageSend() throws MessageException {
		// Each page handler calls setToken before returning its view, so a new page handler should
		// do the same.
		setToken();
		// A logical view name, not a URL; the configured view resolver turns it into a template
		// path.
		return "platform/message/messagesend";
	}
	
	/**
	 * @description: 进入消息列表页面.
	 * @return String
	 */
	@RequestMapping("/messagelist")
	public String messageList() throws MessageException {
		setToken();
		return "platform/message/messagelist";
	}
	
	/**
	 * @description: 获取消息
	 * @param MessageVO：消息VO对象
	 * @return MessageVO
	 */
	@RequestMapping("/getmessage")
	@ResponseBody
	public MessageVO getMessage(@RequestBody MessageVO messageVO) throws MessageException {
		// Only xh is read from the posted MessageVO; any other fields in the body are ignored
		// here.
		return this.messageService.getMessage(messageVO.getXh());
	}
	
	/**
	 * @description: 查询消息
	 * @param MessageVO：消息VO对象
	 * @return PageInfo<MessageVO>
	 */
	@RequestMapping("/findmessage")
    @ResponseBody
	public PageInfo<MessageVO> findMessage(@RequestBody MessageVO messageVO) throws MessageException {
        // The page call comes just before the query it should page, so no other query should be
        // placed between the two lines. With pageNum 2 and pageSize 10, the second block of ten
        // rows is requested.
        DataHelper.startPage(messageVO.getPageNum(), messageVO.getPageSize());
		List<MessageVO> messageVOList = this.messageService.findMessage(messageVO);
		// The list is wrapped rather than returned bare, so the client receives paging data along
		// with the rows.
		return new PlatformPageInfo<>(messageVOList);
	}
	
	/**
	 * @description: 进入消息明细页面.
	 * @param xh：消息主键
	 * @return String
	 */
	@RequestMapping("/messagedetail/{xh}")
	public String messageDetail(@PathVariable String xh, Model model) throws MessageException {
		setToken();
		// The path key is handed to the view under the attribute name xh; the page itself loads no
		// message data.
		model.addAttribute("xh", xh);
		return "platform/message/messagedetail";
	}
	
	/**
	 * @description: 查询接收记录
	 * @param ReceptionVO：接收记录VO对象
	 * @return PageInfo<ReceptionVO>
	 */
	@RequestMapping("/findreception")
    @ResponseBody
	public PageInfo<ReceptionVO> findReception(@RequestBody ReceptionVO receptionVO) throws MessageException {
        DataHelper.startPage(receptionVO.getPageNum(), receptionVO.getPageSize());
		List<ReceptionVO> receptionVOList = this.messageService.findReception(receptionVO);
		return new PlatformPageInfo<>(receptionVOList);
	}
	
	/**
	 * @description: 接收消息
	 * @param ReceptionVO：接收记录VO对象
	 * @return Map<String, Object>
	 */
	@RequestMapping("/receivemessage")
    @ResponseBody
	public Map<String, Object> receiveMessage(@RequestBody ReceptionVO receptionVO) throws MessageException {
		// Unlike read and ignore, this passes the service's int result to getResultMap, so the
		// caller gets that count rather than a bare success flag.
		return this.getResultMap(this.messageService.receiveMessage(receptionVO.getXxxhs()));
	}
	
	/**
	 * @description: 阅读消息
	 * @param ReceptionVO：接收记录VO对象
	 * @return Map<String, Object>
	 */
	@RequestMapping("/readmessage")
    @ResponseBody
	public Map<String, Object> readMessage(@RequestBody ReceptionVO receptionVO) throws MessageException {
		// The int the service returns is dropped; the success map is built only when no
		// MessageException propagates.
		this.messageService.readMessage(receptionVO.getXxxhs());
		return this.getSuccessMap();
	}
	
	/**
	 * @description: 阅读所有消息
	 * @return Map<String, Object>
	 */
	@RequestMapping("/readallmessage")
    @ResponseBody
	public Map<String, Object> readAllMessage() throws MessageException {
		// Takes no request body; the service alone decides which messages are marked.
		this.messageService.readAllMessage();
		return this.getSuccessMap();
	}
	
	/**
	 * @description: 忽略消息
	 * @param ReceptionVO：接收记录VO对象
	 * @return Map<String, Object>
	 */
	@RequestMapping("/ignoremessage")
    @ResponseBody
	public Map<String, Object> ignoreMessage(@RequestBody ReceptionVO receptionVO) throws MessageException {
		// Same shape as readMessage: the key list goes to the service and its count is discarded.
		this.messageService.ignoreMessage(receptionVO.getXxxhs());
		return this.getSuccessMap();
	}
	
	/**
	 * @description: 查询在线用户数量
	 * @param Map<String, Object> params：查询条件：tenantId
	 * @return int
	 */
	@RequestMapping("/getonlineusercount")
    @ResponseBody
	public int getOnlineUserCount(@RequestBody Map<String, Object> params) throws MessageException {
		// The tenant id comes from a loose map body rather than a VO, so the client must send it
		// under the exact key tenantId.
		String tenantId = MapUtils.getString(params, "tenantId");
		return this.messageService.getOnlineUserCount(tenantId);
	}
	
	/**
	 * @description: 查询在线用户
	 * @param Map<String, Object> params：查询条件：tenantId
	 * @return List<UserVO>
	 */
	@RequestMapping("/findonlineusers")
    @ResponseBody
	public List<UserVO> findOnlineUsers(@RequestBody Map<String, Object> params) throws MessageException {
		String tenantId = MapUtils.getString(params, "tenantId");
		return this.messageService.findOnlineUsers(tenantId);
	}
	
	/**
	 * @description: 获取当前用户消息
	 * @param MessageVO：消息VO对象
	 * @return MessageBO
	 */
	@RequestMapping("/getcurusermessage")
	@ResponseBody
	public MessageBO getCurUserMessage(@RequestBody MessageVO messageVO) throws MessageException {
		// The xh of the posted MessageVO is passed as the service's xxxh argument, which the
		// service interface documents as the message key for the current user.
		return this.messageService.getCurUserMessage(messageVO.getXh());
	}
	
	/**
	 * @description: 查询当前用户消息
	 * @param MessageBO：当前用户消息BO对象
	 * @return PageInfo<MessageBO>
	 */
	@RequestMapping("/findcurusermessage")
    @ResponseBody
	public PageInfo<MessageBO> findCurUserMessage(@RequestBody MessageBO messageBO) throws MessageException {
        // Paging works as in findMessage, but the page number and size come from the MessageBO
        // body.
        DataHelper.startPage(messageBO.getPageNum(), messageBO.getPageSize());
		List<MessageBO> messageBOList = this.messageService.findCurUserMessage(messageBO);
		return new PlatformPageInfo<>(messageBOList);
	}
	
	/**
	 * @description: 获取当前用户未读消息数量
	 * @return int
	 */
	@RequestMapping("/getcuruserunreadmsgcount")
	@ResponseBody
	public int getCurUserUnreadMsgCount() throws MessageException {
		// No input is needed; the service finds the user itself and returns the bare count as the
		// response body.
		return this.messageService.getCurUserUnreadMsgCount();
	}
	
	/**
	 * @description: 进入消息界面
	 * @return String
	 */
	@RequestMapping("/usermessage")
	public String userMessage() throws MessageException {
		setToken();
		return "platform/message/usermessage";
	}
	
}
