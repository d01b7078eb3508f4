/*
 * Persists topic JMS messages into the business database along the same path as the queue handler,
 * but it chooses recipients differently. handle unwraps each ObjectMessage into a MessageModel.
 * saveToDB then writes the content row, its file appendices, and one user-link row for each user
 * that SubscriptionDAO returns for the message's type. All inserts share one connection with
 * auto-commit off and are committed once at the end or rolled back together.
 */
package com.fenrito.platform.activemq.impl;

import com.fenrito.platform.activemq.MQUser;
import com.fenrito.platform.activemq.dao.AppendixDAO;
import com.fenrito.platform.activemq.dao.ContentDAO;
import com.fenrito.platform.activemq.dao.MsgUserDAO;
import com.fenrito.platform.activemq.dao.SubscriptionDAO;
import com.fenrito.platform.activemq.interfaces.IMessageHandler;
import com.fenrito.platform.activemq.model.FileMessageModel;
import com.fenrito.platform.activemq.model.MessageModel;
import com.fenrito.platform.activemq.model.TAdminMsgAppendix;
import com.fenrito.platform.activemq.model.TAdminMsgContent;
import com.fenrito.platform.activemq.model.TAdminMsgUserGxb;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName: TopicMessageHandler
 * @Description: 主题消息监听器
 * 
 */
public class TopicMessageHandler implements IMessageHandler {

	private JdbcDAO jdao;
	private ContentDAO cdao;
	private AppendixDAO adao;
	private MsgUserDAO mudao;
	private SubscriptionDAO sdao;	

	public TopicMessageHandler() {
		jdao = new JdbcDAO(Configuration.getProperty(
				"platform.activemq.dataSource", ""));
		cdao = new ContentDAO();
		adao = new AppendixDAO();
		sdao = new SubscriptionDAO();
		mudao = new MsgUserDAO();
	}

	@Override
	public String getDisplayPage() {
		return null;
	}

	@Override
	public void handle(Message... messages) throws Exception {
		// Non-object messages are ignored. The first JMS or SQL error is rethrown and ends the
		// loop.
		for (Message m : messages) {
			if (m instanceof ObjectMessage) {
				ObjectMessage om = (ObjectMessage) m;

				MessageModel mm = null;
				try {
					mm = (MessageModel) om.getObject();
				} catch (JMSException e) {
					e.printStackTrace();
					throw e;
				}

				if (null != mm) {
					try {
						saveToDB(mm);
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

	// 保存消息到业务库
	private void saveToDB(MessageModel m) throws SQLException {
		Connection c = jdao.getConnection();
		try {
			c.setAutoCommit(false);

			TAdminMsgContent content = new TAdminMsgContent();
			content.setXh(IDGenerator.getInstance().generate());
			content.setXxbt(m.getTitle());
			content.setXxnr(m.getTextContent());
			content.setXxlb(m.getMessageType());
			content.setFbsj(m.getPublishDate());
			// Unlike the queue path, this copies the description (getMs) and Bz6, and it sets no
			// sender or file path.
			content.setXxms(m.getMs());
			content.setBz(m.getBz());
			content.setBz1(m.getBz1());
			content.setBz2(m.getBz2());
			content.setBz3(m.getBz3());
			content.setBz4(m.getBz4());
			content.setBz5(m.getBz5());
			content.setBz6(m.getBz6());
			cdao.saveTAdminMsgContent(c, content);

			List<FileMessageModel> fml = m.getFileList();
			for (FileMessageModel fm : fml) {
				System.out.println(String.format("保存文件[%1$s]到数据库...",
						fm.getFileName()));
				TAdminMsgAppendix a = new TAdminMsgAppendix();
				a.setXh(IDGenerator.getInstance().generate());
				a.setXxxh(content.getXh());
				a.setXxfjmc(fm.getFileName());
				// Each file takes two calls. The appendix row is inserted without its bytes, then
				// updateBlob writes the content keyed by the new appendix ID, so the ID must be
				// set before either call.
				adao.saveTAdminMsgAppendix(c, a);
				adao.updateBlob(c, a.getXh(), fm.getBytesContent());
			}

			// 接收用户为订阅了该消息类型的用户
			List<MQUser> userList = sdao.getMQUsers(m.getMessageType());
			for (MQUser u : userList) {
				// Subscribers with a blank ID are skipped. An empty subscriber list still commits
				// the content and files.
				if (StringUtils.isBlank(u.getXh())) {
					continue;
				}
				TAdminMsgUserGxb g = new TAdminMsgUserGxb();
				g.setXh(IDGenerator.getInstance().generate());
				g.setYhxh(u.getXh());
				g.setXxxh(content.getXh());
				mudao.saveTAdminMsgUserGxb(c, g);
			}

			c.commit();
		} catch (SQLException e) {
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
