package com.fenrito.platform.activemq;

import com.fenrito.platform.activemq.impl.MessageConsumer;
import com.fenrito.platform.activemq.impl.MessageListener;
import com.fenrito.platform.activemq.impl.MessageProducer;
import com.fenrito.platform.activemq.impl.MessagePublisher;
import com.fenrito.platform.activemq.impl.QueueMessageHandler;
import com.fenrito.platform.activemq.interfaces.IMessageConsumer;
import com.fenrito.platform.activemq.interfaces.IMessageHandler;
import com.fenrito.platform.activemq.interfaces.IMessageListener;
import com.fenrito.platform.activemq.interfaces.IMessageProducer;
import com.fenrito.platform.activemq.interfaces.IMessagePublisher;
import com.fenrito.platform.activemq.model.FileMessageModel;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.apache.log4j.Logger;

/**
 * @ClassName: ActiveMQMessageFactory
 */
public class ActiveMQMessageFactory {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	private JdbcDAO dao;
	
	public ActiveMQMessageFactory() {
		// The DAO uses the data source named by platform.activemq.dataSource, the same property
		// DescriptionInfoCache and MessageType read.
		dao = new JdbcDAO(Configuration.getProperty("platform.activemq.dataSource", ""));
	}

	/**
	 * Every call builds a new QueueMessageHandler, so callers never share a handler.
	 */
	public static IMessageHandler getDefaultQueueMessageHandler() {
		return new QueueMessageHandler();
	}
	
	//从数据库获取消息列表
	public List<MessageModel> getAllMessages(){
		// Reads every row of T_ADMIN_MSG_CONTENT with no filter. A null result from the DAO gives
		// an empty list, never null.
		List<MessageModel> allMessages = new ArrayList<MessageModel>();
		String sql = "SELECT * FROM T_ADMIN_MSG_CONTENT";
		QueryHelper helper = new QueryHelper(sql);
		List<DynaBean> l = dao.getListValue(null,helper);
		if(null != l){
			for (DynaBean db : l) {
				MessageModel mm = new MessageModel();
				setMessageModel(mm,db);
				allMessages.add(mm);
			}
		}
		log.info(String.format("获取所有消息，消息数量[%1$s]", allMessages.size()));
		return allMessages;
	}
	
	private void setMessageModel(MessageModel mm,DynaBean db){
		// Columns are copied by name, and each cast needs the column to arrive as that type.
		mm.setXh((String)db.get("XH"));
		mm.setTitle((String)db.get("XXBT"));
		mm.setTextContent((String)db.get("XXNR"));
		// Only the millisecond value of FBSJ is carried into the java.util.Date.
		mm.setPublishDate(new Date(((java.util.Date)db.get("FBSJ")).getTime()));
		mm.setMs((String)db.get("XXMS"));
		mm.setBz((String)db.get("BZ"));
		mm.setBz1((String)db.get("BZ1"));
		mm.setBz2((String)db.get("BZ2"));
		mm.setBz3((String)db.get("BZ3"));
		mm.setBz4((String)db.get("BZ4"));
		mm.setBz5((String)db.get("BZ5"));
		mm.setBz6((String)db.get("BZ6"));
		// Attachments are looked up by this message's XH, so loading N messages runs N + 1 queries
		// in all.
		this.loadFileList((String)db.get("XH"),mm);
	}
	
	private void loadFileList(String xh, MessageModel mm){
		// Attachment rows link to a message through XXXH = message XH. Only the file name XXFJMC
		// is copied.
		QueryHelper helper = new QueryHelper("SELECT * FROM T_ADMIN_MSG_APPENDIX WHERE XXXH = ?");
		helper.addParameter(Types.VARCHAR, xh);
		List<DynaBean> l = dao.getListValue(null, helper);
		if(null != l){
			for (DynaBean db : l) {
				FileMessageModel fmm = new FileMessageModel();
				fmm.setFileName((String)db.get("XXFJMC"));
				mm.addFileMessageModel(fmm);
			}
		}
	}

	//从数据库获取某个用户的所有消息列表
	public List<MessageModel> getAllMessages(String userId){
		// One model is built per row of the user link table, so a message linked twice to the same
		// user appears twice.
		List<MessageModel> userMessages = new ArrayList<MessageModel>();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT C.* ");
		sb.append("FROM T_ADMIN_MSG_USER_GXB G ");
		sb.append("    LEFT JOIN T_ADMIN_MSG_CONTENT C ON C.XH = G.XXXH ");
		sb.append("WHERE G.YHXH = ?");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(Types.VARCHAR, userId);
		List<DynaBean> l = dao.getListValue(null,helper);
		if(null != l){
			for (DynaBean db : l) {
				MessageModel m = new MessageModel();
				setMessageModel(m,db);
				userMessages.add(m);
			}
		}
		log.info(String.format("获取用户[%1$s]的所有消息，消息数量[%2$s]", userId,userMessages.size()));
		return userMessages;
	}
	
	//从数据库获取某个用户的未读消息列表
	public List<MessageModel> getAllUnreadMessage(String userId){
		List<MessageModel> userMessages = new ArrayList<MessageModel>();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT C.* ");
		sb.append("FROM T_ADMIN_MSG_USER_GXB G ");
		sb.append("    LEFT JOIN T_ADMIN_MSG_CONTENT C ON C.XH = G.XXXH ");
		// A null SFYD counts as unread, and only the value 1 marks a row as read.
		sb.append("WHERE G.YHXH = ? AND (G.SFYD IS NULL OR G.SFYD != 1) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(Types.VARCHAR, userId);
		List<DynaBean> l = dao.getListValue(null,helper);
		if(null != l){
			for (DynaBean db : l) {
				MessageModel m = new MessageModel();
				setMessageModel(m,db);
				userMessages.add(m);
			}
		}
		log.info(String.format("获取用户[%1$s]的未读消息，消息数量[%2$s]", userId,userMessages.size()));
		return userMessages;
	}
	
	//获取消息未读数
	public int getUnreadMessageCount(){
		Integer count = 0;
		// Counts unread link rows across all users, so one message sent to 3 users who have not
		// read it counts 3. The alias C must match the get("C") below.
		QueryHelper helper = new QueryHelper("SELECT COUNT(1) C FROM T_ADMIN_MSG_USER_GXB WHERE SFYD IS NULL OR SFYD != 1");
		DynaBean db = dao.getSingleRow(null, helper);
		if(null != db){
			count = ((Number)db.get("C")).intValue();
		}
		log.info(String.format("获取消息未读数[%1$s]", count));
		return count;
	}
	
	//获取某个人的消息未读数
	public int getUnreadMessageCount(String userId){
		Integer count = 0;
		// Same rule as the count over all users, limited to one YHXH.
		String sql = "SELECT COUNT(1) C FROM T_ADMIN_MSG_USER_GXB WHERE (SFYD IS NULL OR SFYD != 1) AND YHXH = ?";
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, userId);
		DynaBean db = dao.getSingleRow(null, helper);
		if(null != db){
			count = ((Number)db.get("C")).intValue();
		}
		log.info(String.format("获取用户[%1$s]消息未读数[%2$s]", userId, count));
		return count;
	}
	
	//获取某个人的某个消息类型的消息未读数
	public int getUnreadMessageCount(String userId, String messageType){
		Integer count = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(1) C FROM T_ADMIN_MSG_USER_GXB ");
		sb.append("WHERE (SFYD IS NULL OR SFYD != 1) AND YHXH = ? ");
		// The type filter applies to XXLB on the content row, reached through the link row's XXXH.
		sb.append("AND XXXH IN (SELECT XH FROM T_ADMIN_MSG_CONTENT WHERE XXLB = ?) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(Types.VARCHAR, userId);
		helper.addParameter(Types.VARCHAR, messageType);
		DynaBean db = dao.getSingleRow(null, helper);
		if(null != db){
			count = ((Number)db.get("C")).intValue();
		}
		log.info(String.format("获取用户[%1$s]消息类型[%2$s]消息未读数[%3$s]", userId, messageType, count));
		return count;
	}
	
	
	public IMessagePublisher getPublisher(String topicBz) {
		// Each call creates a new instance, and nothing is cached or reused.
		log.info(String.format("创建发布实例：[%1$s]", topicBz));
		return new MessagePublisher(topicBz);
	}
	
	public IMessagePublisher getPublisher(String topicBz, String config) {
		log.info(String.format("创建发布实例：[%1$s]", topicBz));
		return new MessagePublisher(topicBz,config);
	}
	
	public IMessageListener getListener(String topicBz) {
		log.info(String.format("创建监听实例：[%1$s]", topicBz));
		return new MessageListener(topicBz);
	}
	
	public IMessageListener getListener(String topicBz, String config) {
		log.info(String.format("创建监听实例：[%1$s]", topicBz));
		// The config name is passed through as given; MessageResourceLoader trims it before
		// calling.
		return new MessageListener(topicBz,config);
	}
	
	public IMessageProducer getProducer(String queueBz) {
		log.info(String.format("创建消息生产实例：[%1$s]", queueBz));
		return new MessageProducer(queueBz);
	}
	
	public IMessageProducer getProducer(String queueBz, String config) {
		log.info(String.format("创建消息生产实例：[%1$s]", queueBz));
		// As with listeners, this creates a new producer bound to the named extra config.
		return new MessageProducer(queueBz,config);
	}
	
	public IMessageConsumer getConsumer(String queueBz) {
		log.info(String.format("创建消息消费实例：[%1$s]", queueBz));
		return new MessageConsumer(queueBz);
	}
	
	public IMessageConsumer getConsumer(String queueBz, String config) {
		log.info(String.format("创建消息消费实例：[%1$s]", queueBz));
		return new MessageConsumer(queueBz,config);
	}
}
