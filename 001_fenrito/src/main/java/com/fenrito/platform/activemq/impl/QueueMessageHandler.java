/*
 * Persists queued JMS messages into the business database. handle unwraps each ObjectMessage into
 * a MessageModel and passes it, with the message's JMSType, to saveToDB. saveToDB writes one
 * content row, one appendix row per attached file and one user-link row per recipient ID, all on a
 * single connection with auto-commit off, so a message's rows commit or roll back together. The
 * JdbcDAO and the three table DAOs are created once in the constructor and shared by every call.
 */
package com.fenrito.platform.activemq.impl;

import com.fenrito.platform.activemq.dao.AppendixDAO;
import com.fenrito.platform.activemq.dao.ContentDAO;
import com.fenrito.platform.activemq.dao.MsgUserDAO;
import com.fenrito.platform.activemq.interfaces.IMessageHandler;
import com.fenrito.platform.activemq.model.FileMessageModel;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.activemq.model.TAdminMsgAppendix;
import com.fenrito.platform.activemq.model.TAdminMsgContent;
import com.fenrito.platform.activemq.model.TAdminMsgUserGxb;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * <p>Title: QueueMessageHandler</p>
 * <p>Description: 队列的消息监听器</p>
 *
 */
public class QueueMessageHandler implements IMessageHandler {

	private JdbcDAO jdao;
	private ContentDAO cdao;
	private AppendixDAO adao;
	private MsgUserDAO mudao;
	
	public QueueMessageHandler() {
		// The data source name comes from the platform.activemq.dataSource setting and falls back
		// to an empty string when the setting is absent.
		jdao = new JdbcDAO(Configuration.getProperty("platform.activemq.dataSource", ""));
		cdao = new ContentDAO();
		adao = new AppendixDAO();
		mudao = new MsgUserDAO();
	}
	
	@Override
	public String getDisplayPage() {
		return null;
	}

	@Override
	public void handle(Message... messages) throws Exception {
		// Messages that are not ObjectMessage instances are skipped without notice. A JMS or SQL
		// failure is rethrown, so later messages in the same array are not processed.
		for(Message m : messages) {
			if(m instanceof ObjectMessage) {
				ObjectMessage om = (ObjectMessage) m;
				
				MessageModel mm = null;
				try {
					mm = (MessageModel) om.getObject();
				} catch (JMSException e) {
					e.printStackTrace();
					throw e;
				}
				
				if(null != mm) {
					try {
						saveToDB(mm, m.getJMSType());
					} catch (SQLException e) {
						e.printStackTrace();
						throw e;
					}
				} else {
					System.out.println("没有需要处理的数据");
				}
			}
		}
	}
	
	//保存消息到业务库
	private void saveToDB(MessageModel m, String userIds) throws SQLException {
		Connection c = jdao.getConnection();
		try {
			c.setAutoCommit(false);
			
			TAdminMsgContent content = new TAdminMsgContent();
			// The content ID is generated first because each appendix and user-link row below
			// points back to it through setXxxh.
			content.setXh(IDGenerator.getInstance().generate());
			content.setXxbt(m.getTitle());
			content.setXxnr(m.getTextContent());
			content.setXxlb(m.getMessageType());
			content.setFbsj(m.getPublishDate());
			content.setBz(m.getBz());
			content.setBz1(m.getBz1());
			content.setBz2(m.getBz2());
			content.setBz3(m.getBz3());
			content.setBz4(m.getBz4());
			content.setBz5(m.getBz5());			
			content.setFbr(m.getSender());
			cdao.saveTAdminMsgContent(c, content);
			
			List<FileMessageModel> fml = m.getFileList();
			for(FileMessageModel fm : fml) {
				System.out.println(String.format("保存文件[%1$s]到数据库...", fm.getFileName()));
				TAdminMsgAppendix a = new TAdminMsgAppendix();
				a.setXh(IDGenerator.getInstance().generate());
				a.setXxxh(content.getXh());
				a.setXxfjmc(fm.getFileName());
				a.setXxfjlj(fm.getFilePath());
				adao.saveTAdminMsgAppendix(c, a, fm.getBytesContent());
			}
			
			// 消息的JMSType中保存以逗号分隔的接收用户
			String[] uids = userIds.split(",");
			// Entries are trimmed and blanks are dropped, so a JMSType of "u1, ,u2" yields link
			// rows for u1 and u2 only.
			for(String u : uids) {
				if(!StringUtils.isEmpty(u.trim())) {
					TAdminMsgUserGxb g = new TAdminMsgUserGxb();
					g.setXh(IDGenerator.getInstance().generate());
					g.setYhxh(u.trim());
					g.setXxxh(content.getXh());
					mudao.saveTAdminMsgUserGxb(c, g);
				}
			}
			
			c.commit();
		} catch(SQLException e) {
			try {
				c.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw e;
		} finally {
			CloseUtils.closeConnections(c);
		}
	}
}
