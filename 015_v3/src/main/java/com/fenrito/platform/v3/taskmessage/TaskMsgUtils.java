/*
 * Holds the code constants for message type, confirm, push and reminder modes, plus static helpers
 * that send messages, save configuration and mark messages confirmed. Sending looks up the
 * business's configuration in the TaskMsgConfigFactory cache and saves a default one if it is
 * missing. It fills every unset message field from that configuration, inserts the message through
 * TaskMsgFactory, then inserts one recipient row per user found in the user cache. saveConfig
 * writes the row and puts the configuration into the cache, so the next send for the same business
 * id finds it. The confirm helpers bypass the factory and run UPDATE statements directly on the
 * given connection.
 */
package com.fenrito.platform.v3.taskmessage;

import com.fenrito.platform.v3.taskmessage.bean.TaskMessage;
import com.fenrito.platform.v3.taskmessage.bean.TaskMessageConfig;
import com.fenrito.platform.v3.taskmessage.bean.TaskMessageUser;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <Description>任务调度模块服务器端工具类
 * <p>
 */
public class TaskMsgUtils {

    /** 消息类型： 普通 */
    public static final String MESSAGE_TYPE_NORMAL = "1";
    /** 消息类型： 警告 */
    public static final String MESSAGE_TYPE_WARNING = "2";
    /** 消息类型： 报警 */
    public static final String MESSAGE_TYPE_ALARM = "3";

    /** "确认方式  点击 " */
    public static final String MESSAGE_CONFIRM_CLICK = "1"; 
    /** "确认方式  执行业务，消息消失 " */
    public static final String MESSQGE_CONFIRM_EXECUTE = "2"; 

    /** 推送方式  推送 " */
    public static final String MESSAGE_PROMPT_PUSH = "1";
    /** 推送方式  查看 " */
    public static final String MESSAGE_PROMPT_LOOK = "2";

    /** 消息提醒方式  只提醒一次 " */
    public static final String MESSAGE_WARN_ONCE = "1"; 
    /** 消息提醒方式  周期提醒 " */
    public static final String MESSAGE_WARN_CYCLE = "2"; 

    /**
     * 用户推送消息，配置不存在时先保存一条默认配置
     * 
     * @param businessId      业务编号
     * @param message         消息内容
     * @param userId          接收用户id
     * @return true:成功,false:失败
     */
    public static boolean sendMessage(Connection conn,String businessId,String message,String...userId){
    	// Rejects empty recipients, empty text or a missing business id before building the
    	// message; the other overload then applies its own checks.
    	if(userId == null || userId.length < 1 || StringUtils.isEmpty(message) || StringUtils.isEmpty(businessId))
    		return false;
	    TaskMessage taskMessage = new TaskMessage();
	    taskMessage.setBusinessId(businessId);
	    taskMessage.setMessage(message);
    	return sendMessage(conn,taskMessage,userId);
    }

    /**
     * 用户推送消息，未设置的属性取消息配置中的值，配置不存在时先保存一条默认配置
     * 
     * @param taskMessage     消息
     * @param userId          接收用户id
     * @return true:成功,false:失败
     */
    public static boolean sendMessage(Connection conn,TaskMessage taskMessage,String...userId) {
    	if(taskMessage == null || StringUtils.isEmpty(taskMessage.getBusinessId()) || userId == null || userId.length < 1)
    		return false;
	    // Configuration is looked up by business id in the cache, not read from the table.
	    TaskMessageConfig config = TaskMsgConfigFactory.getInstance().getMsgConfig(taskMessage.getBusinessId());
    	if(config == null){
    		// The default configuration carries only a new id and the business id; every other
    		// field keeps its constructed value.
    		config = new TaskMessageConfig();
    		config.setId(UniqueIDGenerator.getInstance().generate());
    		config.setBusinessId(taskMessage.getBusinessId());
    		boolean flag = saveConfig(conn,config);
    		// If saving the default fails, no message or recipient is inserted.
    		if(!flag)
    			return false;
    	}
	    // This id links the message row to every recipient row created below.
	    String messageId = UniqueIDGenerator.getInstance().generate();
	    taskMessage.setId(messageId);
	    // Empty string fields fall back to configuration; for example, a businessType of "" takes
	    // config.getBusinessType(), while a non-empty value is kept.
	    taskMessage.setBusinessType(StringUtils.isEmpty(taskMessage.getBusinessType()) ? config.getBusinessType() : taskMessage.getBusinessType());
	    taskMessage.setPath(StringUtils.isEmpty(taskMessage.getPath()) ? config.getPath() : taskMessage.getPath());
	// 是否发送短信
	    taskMessage.setSendShortMessage(taskMessage.isSendShortMessage() == null ? config.isSendShortMessage() : taskMessage.isSendShortMessage());
	// 是否发送系统消息
	    taskMessage.setSendSystemMessage(taskMessage.isSendSystemMessage() == null ? config.isSendSystemMessage() : taskMessage.isSendSystemMessage());
	// 是否发送邮件
	    taskMessage.setSendEmail(taskMessage.isSendEmail() == null ? config.isSendEmail() : taskMessage.isSendEmail());
	    taskMessage.setConfirmType(StringUtils.isEmpty(taskMessage.getConfirmType()) ? config.getConfirmType() : taskMessage.getConfirmType());
	    taskMessage.setWarmWay(StringUtils.isEmpty(taskMessage.getWarmWay()) ? config.getWarmWay() : taskMessage.getWarmWay());
	    // 0.0 counts as unset, so a caller cannot request a zero reminder period different from
	    // the configuration's.
	    taskMessage.setWarmDay(taskMessage.getWarmDay() == 0.0 ? config.getWarmDay() : taskMessage.getWarmDay());
	// 消息类型  1:普通 2:警告 3：报警
	    taskMessage.setMessageType(StringUtils.isEmpty(taskMessage.getMessageType()) ? config.getMessageType() : taskMessage.getMessageType());
	    taskMessage.setMark(StringUtils.isEmpty(taskMessage.getMark()) ? config.getMark() : taskMessage.getMark());
	    taskMessage.setMark1(StringUtils.isEmpty(taskMessage.getMark1()) ? config.getMark1() : taskMessage.getMark1());
	    taskMessage.setMark2(StringUtils.isEmpty(taskMessage.getMark2()) ? config.getMark2() : taskMessage.getMark2());
	    taskMessage.setMark3(StringUtils.isEmpty(taskMessage.getMark3()) ? config.getMark3() : taskMessage.getMark3());
	    taskMessage.setMark4(StringUtils.isEmpty(taskMessage.getMark4()) ? config.getMark4() : taskMessage.getMark4());
	    TaskMsgFactory taskMsgFactory = TaskMsgFactory.getInstance();
	    // The message is inserted before its recipients, on the same connection.
	    taskMsgFactory.insertMessage(conn, taskMessage);
	    
	    for(String uid:userId){
		    // Ids not found in the user cache are skipped without failing the send, and duplicate
		    // ids each get their own recipient row.
		    IUser user = JDBCUsersCache.getInstance().getUser(uid);
		    if(user != null){
			    TaskMessageUser msgUser = new TaskMessageUser();
			    msgUser.setId(UniqueIDGenerator.getInstance().generate());
			    msgUser.setMessageId(messageId);
			    msgUser.setUserId(user.getUserId());
			    msgUser.setUserName(user.getUserName());
			    // The recipient row's type comes from the configuration's push mode, not from the
			    // message type.
			    msgUser.setMessageType(config.getPromptWay());
			    taskMsgFactory.insertMessageUser(conn, msgUser);
		    }
	    }
	    return true;
    }

    /**
     * 保存或更新消息配置
     * 
     * @param config
     * @param isForceSave    是否强制保存
     * @return true:成功,false:失败
     */
    public static boolean saveConfig(Connection conn,TaskMessageConfig config, boolean isForceSave) {
		// When the cache already holds this business id and saving is not forced, it reports
		// success without writing.
		if(TaskMsgConfigFactory.getInstance().hasMsgConfig(config.getBusinessId()) && !isForceSave)
			return true;
		return saveConfig(conn,config);
    }

    /**
     * 保存或更新消息配置
     * 
     * @param config
     * @return true:成功,false:失败
     */
    public static boolean saveConfig(Connection conn,TaskMessageConfig config) {
    	// An id and a business id are required; callers like sendMessage must set the id first.
    	if(config == null || StringUtils.isEmpty(config.getId()) || StringUtils.isEmpty(config.getBusinessId()))
    		return false;
    	FormBeanDAO dao = new FormBeanDAO();
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("XH", config.getId());
    	map.put("YWXH", config.getBusinessId());
    	map.put("YWLX", config.getBusinessType());
    	map.put("XXLX", config.getMessageType());
    	map.put("TSFS", config.getPromptWay());
    	map.put("XQLJ", config.getPath());
    	// Boolean flags are stored as "1" or "0" strings.
    	map.put("SFFDX", config.isSendShortMessage() ? "1" : "0");
    	map.put("SFFYJ", config.isSendEmail() ? "1" : "0");
    	map.put("SFFXTXX", config.isSendSystemMessage() ? "1" : "0");
    	map.put("SFYX", config.getSfyx() ? "1" : "0");
    	map.put("TXFS", config.getWarmWay());
    	map.put("TXZQ", config.getWarmDay());
    	map.put("QRFS", config.getConfirmType());
    	map.put("BZ", config.getMark());
    	map.put("BZ1", config.getMark1());
    	map.put("BZ2", config.getMark2());
    	map.put("BZ3", config.getMark3());
    	map.put("BZ4", config.getMark4());
    	map.put("CJR", "任务调度");
    	map.put("XGR", "任务调度");
    	map.put("ORGID", "任务调度");
    	// The cache is updated only when save reports at least one affected row.
    	int i = dao.save(conn, "T_XTGL_TASKMSG_CONFIG", map);
    	if(i > 0){
    		TaskMsgConfigFactory.getInstance().putMsgConfig(config.getBusinessId(), config);
    	}
    	return true;
    }
    
    /**
     * 用户确认方法，适用于当前用户点击确认
     * 
     * @param conn
     * @param refId           业务编号id
     * @param ywlx            业务类型
     * @param userId          用户id
     */
    public static void setConfirmed(Connection conn,String refId,String ywlx,String userId){
		JdbcDAO dao = new JdbcDAO();
		// Four placeholders are bound in order: confirm time, refId against GLXH, ywlx against
		// YWXH, and userId, so only that user's rows are confirmed.
		QueryHelper helper = new QueryHelper("UPDATE T_XTGL_TASKMSG_XXYH SET SFQR = 1,QRSJ = ? WHERE XXBXH IN (SELECT XH FROM T_XTGL_TASKMSG_XXB WHERE GLXH = ? AND YWXH = ?) AND YHID=?");
		helper.addParameter(new Date());
		helper.addParameter(refId);
		helper.addParameter(ywlx);
		helper.addParameter(userId);
		dao.executeSQL(conn, helper);
    }
   
    /**
     * 执行业务方法中调用
     * 
     * @param conn
     * @param refId      业务编号id
     * @param ywlx       业务类型
     */
    public static void setConfirmed(Connection conn,String refId,String ywlx){
    	JdbcDAO dao = new JdbcDAO();
		// Same update without the YHID filter, so every recipient of the matching messages is
		// marked confirmed.
		QueryHelper helper = new QueryHelper("UPDATE T_XTGL_TASKMSG_XXYH SET SFQR = 1,QRSJ = ? WHERE XXBXH IN (SELECT XH FROM T_XTGL_TASKMSG_XXB WHERE GLXH = ? AND YWXH = ?)");
		helper.addParameter(new Date());
		helper.addParameter(refId);
		helper.addParameter(ywlx);
		dao.executeSQL(conn, helper);
    }
}
