/*
 * Queues short messages by inserting one row per destination into the T_SHORTMESSAGE_TEMP table
 * rather than sending them directly. The constructor resolves a JNDI name from configuration and
 * builds the DAO. createMessage stamps a BaseMessage with the current time, and the three-argument
 * sendMessage fills such a message and passes it on. sendMessage(IShortMessage) validates the
 * message with checkMessage, then writes all of its rows in one transaction, which is committed
 * together or rolled back on any exception.
 */
package com.fenrito.platform.util.shortmessage;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 消息发送基本类，发送到数据库中
 */
public class BaseMessageSender implements IShortMessageSender {
	/**
	 * Looked up first; when absent the lookup falls back to platform.jdbc.jndi and then to
	 * "jdbc/default".
	 */
	private final String JNDI_PROP = "platform.shortmessage.jndi";
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Five placeholders bound in order: generated ID, a single destination, source, content and
	 * send time.
	 */
	private static final String INSERT_SQL = " INSERT INTO T_SHORTMESSAGE_TEMP(XH, DESTADDR, SOURCEADDR, CONTENT, SENDTIME) VALUES (?, ?, ?, ?, ?)";
	
	/**
	 * Created once by init and stays null when no JNDI name resolves.
	 */
	private JdbcDAO dao;

	public BaseMessageSender() {
		init();
	}

	@Override
	public IShortMessage createMessage() {
		BaseMessage message = new BaseMessage();
		// The send time defaults to the moment the message was created.
		message.setAtTime(new Date());
		return message;
	}

	@Override
	public boolean sendMessage(String content, String dest, String source) {
		IShortMessage msg = this.createMessage();
		msg.setContent(content);
		msg.setDestAddr(dest);
		msg.setSourceAddr(source);
		return this.sendMessage(msg);
	}

	@Override
	public boolean sendMessage(IShortMessage message) {
		// A message that fails validation returns false before any connection is opened.
		if (!this.checkMessage(message)) {
			return false;
		}
		Connection conn = null;
		try {
			conn = dao.getConnection();
			// Autocommit is off so the rows for every destination are committed together or not at
			// all.
			conn.setAutoCommit(false);
			
			String strDest = message.getDestAddr();
			// Full-width commas are turned into ASCII commas first, so "A，B,C" splits into A, B
			// and C.
			strDest = strDest.replaceAll("，", ",");
			
			String[] dests = strDest.split(",");
			if (dests != null && dests.length > 0) 
			{
				for (String dest : dests) 
				{
					QueryHelper helper = new QueryHelper(INSERT_SQL);
					// Empty pieces, such as the one in "A,,B", are skipped and insert nothing.
					if (!StringUtils.isEmpty(dest)) 
					{
						helper.clearParameters();
						helper.addParameter(Types.VARCHAR,IDGenerator.getInstance().generate()); // ID
						helper.addParameter(Types.VARCHAR,dest); // 目的地
						helper.addParameter(Types.VARCHAR,message.getSourceAddr()); // 源地址
						helper.addParameter(Types.VARCHAR,message.getContent()); // 内容
						// A null send time is replaced with the current time.
						helper.addParameter(Types.DATE,message.getAtTime() == null ? new Date(): message.getAtTime()); // 发送时间
						dao.executeSQL(conn, helper);
					}
				}
			}
			conn.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure rolls back the rows inserted so far and reports false.
			JdbcDAO.rollback(conn);
			return false;
		} finally {
			// The connection is closed on success and failure alike.
			CloseUtils.closeConnections(conn);
		}
	}

	@Override
	public boolean checkMessage(IShortMessage message) {
		if (message == null) {
			return false;
		}
		if (StringUtils.isEmpty(message.getDestAddr())) {
			return false;
		}
		if (StringUtils.isEmpty(message.getContent())) {
			return false;
		}
		// A message of any other IShortMessage type is rejected even when its destination and
		// content are filled.
		return message instanceof BaseMessage;
	}

	private void init() {
		// The nested lookup gives the chain: short-message key, then general JDBC key, then
		// "jdbc/default".
		String jndi = Configuration.getProperty(JNDI_PROP, Configuration.getProperty("platform.jdbc.jndi", "jdbc/default"));
		if (!StringUtils.isEmpty(jndi)) {
			dao = new JdbcDAO(jndi);
		} else {
			log.info("没有配置短信的JNDI");
		}
	}

	/**
	 * Unlike sendMessage, this binds the whole destination string to one row and requires a
	 * non-null send time; any exception yields null.
	 */
	private QueryHelper getHelper(IShortMessage message) {
		QueryHelper helper = new QueryHelper(INSERT_SQL);
		try {
			helper.clearParameters();
			helper.addParameter(Types.VARCHAR,IDGenerator.getInstance().generate()); // ID
			helper.addParameter(Types.VARCHAR,message.getDestAddr()); // 目的地
			helper.addParameter(Types.VARCHAR,message.getSourceAddr()); // 源地址
			helper.addParameter(Types.VARCHAR,message.getContent()); // 内容
			helper.addParameter(Types.DATE,new java.sql.Date(message.getAtTime().getTime())); // 发送时间
			return helper;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
