/*
 * Writes HuaweiShortMessage objects into T_SHORTMESSAGE_TEMP, splitting each message's content
 * into chunks of at most 300 characters and inserting one row per destination per chunk. It keeps
 * its own DAO, which init(String) creates and connect() creates when absent; without it a send
 * fails and returns false. The send path trims the address list and the content. It reuses one
 * QueryHelper, resetting its parameters for each row, and commits once at the end, rolling back on
 * any exception.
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
 * SMS sender
 */
public class HuaweiShortMessageSender extends BaseMessageSender {
	private final String JNDI_PROP = "platform.shortmessage.jndi";
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Chunk size for content; 650 characters become chunks of 300, 300 and 50.
	 */
	private final int maxLength = 300;// 短信内容按此长度分段截取
	/**
	 * Separate from the base class's private DAO and set only by init(String).
	 */
	private JdbcDAO dao;

	@Override
	public IShortMessage createMessage() {
		HuaweiShortMessage message = new HuaweiShortMessage();
		// Default source address; the three-argument sendMessage overwrites it, even with null.
		message.setSourceAddr("000000");
		message.setAtTime(new Date());
		return message;
	}

	/**
	 * The config argument is not read; the JNDI lookup chain matches the base class.
	 */
	public void init(String config) {
		String jndi = Configuration.getProperty(JNDI_PROP, Configuration.getProperty("platform.jdbc.jndi", "jdbc/default"));
		if (!StringUtils.isEmpty(jndi)) {
			dao = new JdbcDAO(jndi);
		} else {
			log.info("没有配置短信的JNDI");
		}
	}

	@Override
	public boolean sendMessage(IShortMessage message) {
		if (!this.checkMessage(message)) {
			return false;
		}
		// checkMessage has already confirmed the type, so this cast cannot fail.
		HuaweiShortMessage msg = (HuaweiShortMessage) message;

		int length = this.getMaxLength();
		Connection conn = null;
		try {
			QueryHelper helper = this.getHelper();
			String[] addr = StringUtils.trim(msg.getDestAddr()).split(",");
			String content = StringUtils.trim(msg.getContent());
			conn = dao.getConnection();
			for (String str : addr) {
				// The caller's message is changed in place; after the call it holds the last
				// address and the last chunk.
				msg.setDestAddr(str);
				// With length 300 and 650 characters: i=0,j=300; i=300,j=600; i=600,j=900 clamped
				// to 650. Empty content inserts no rows.
				for (int i = 0, j = length; i < content.length(); i = j, j += length) {
					j = j > content.length() ? content.length() : j;
					msg.setContent(content.substring(i, j));
					// Parameters are cleared and rebound, so each row gets a freshly generated ID.
					helper = this.setParam(helper, msg);
					dao.executeSQL(conn, helper);
				}

			}
			conn.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			JdbcDAO.rollback(conn);
			return false;
		} finally {
			CloseUtils.closeConnections(conn);
		}
	}

	@Override
	public boolean sendMessage(String content, String dest, String source) {
		HuaweiShortMessage msg = (HuaweiShortMessage) this.createMessage();
		msg.setContent(content);
		msg.setDestAddr(dest);
		msg.setSourceAddr(source);

		return this.sendMessage(msg);
	}

	/**
	 * Builds the insert statement once per send; setParam rebinds its parameters for each row.
	 */
	private QueryHelper getHelper() {
		QueryHelper helper = new QueryHelper();
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO T_SHORTMESSAGE_TEMP(").append("XH, DESTADDR, SOURCEMESSAGE, CONTENT, SENDTIME) VALUES (").append("?, ?, ?, ?, ?)");
		helper.appendHql(sql.toString());
		return helper;
	}

	/**
	 * Any exception while binding returns null instead of the helper.
	 */
	private QueryHelper setParam(QueryHelper helper, HuaweiShortMessage message) {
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

	/**
	 * Creates the DAO only when none exists yet; the return value is always null.
	 */
	public String connect() {
		if (dao == null) {
			this.init(null);
		}
		return null;
	}


	@Override
	public boolean checkMessage(IShortMessage message) {
		// Only the type is checked, so a null message yields false, but empty addresses or content
		// pass.
		return message instanceof HuaweiShortMessage;
	}

	public void close() {
		
	}

	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Demonstration entry point: connect first so the DAO exists, then build and send one message.
	 */
	public static void main(String[] args) {
		HuaweiShortMessageSender sender = new HuaweiShortMessageSender();
		sender.connect();
		IShortMessage message = sender.createMessage();
		message.setDestAddr("13900000000");
		message.setContent("这是一个测试");
		sender.sendMessage(message);
	}

}
