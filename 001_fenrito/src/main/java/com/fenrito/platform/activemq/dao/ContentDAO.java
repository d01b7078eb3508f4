/*
 * Inserts one message-content record into T_ADMIN_MSG_CONTENT by binding each model field to a
 * placeholder and running the statement through a JdbcDAO on a connection the caller passes in.
 */
package com.fenrito.platform.activemq.dao;

import com.fenrito.platform.activemq.model.TAdminMsgContent;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.sql.Types;

public class ContentDAO {
	
	/**
	 * Built once per ContentDAO instance and reused by every save call.
	 */
	private JdbcDAO dao;
	
	public ContentDAO(){
		// The data source name comes from the "platform.activemq.dataSource" setting.
		String jndi = Configuration.getProperty("platform.activemq.dataSource", "");
		this.dao = new JdbcDAO(jndi);
	}
	
	/**
	 * 保存消息内容
	 * @param c
	 * @param model
	 * @return
	 */
	public int saveTAdminMsgContent(Connection c, TAdminMsgContent model){
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO T_ADMIN_MSG_CONTENT ");
		sb.append("(XH, XXBT, XXNR, XXLB, FBSJ, XXMS, BZ, BZ1, BZ2, BZ3, BZ4, BZ5, BZ6, FBR) ");
		sb.append("VALUES ");
		// Fourteen placeholders, one per column listed above.
		sb.append("(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		
		QueryHelper helper = new QueryHelper(sb.toString());
		// Parameters must be added in the same order as the column list, XH first and FBR last, or
		// values bind to the wrong columns.
		helper.addParameter(Types.VARCHAR, model.getXh());
		helper.addParameter(Types.VARCHAR, model.getXxbt());
		helper.addParameter(Types.VARCHAR, model.getXxnr());
		helper.addParameter(Types.VARCHAR, model.getXxlb());
		// FBSJ is the only column bound as a DATE; the rest are VARCHAR.
		helper.addParameter(Types.DATE, model.getFbsj());
		helper.addParameter(Types.VARCHAR, model.getXxms());
		helper.addParameter(Types.VARCHAR, model.getBz());
		helper.addParameter(Types.VARCHAR, model.getBz1());
		helper.addParameter(Types.VARCHAR, model.getBz2());
		helper.addParameter(Types.VARCHAR, model.getBz3());
		helper.addParameter(Types.VARCHAR, model.getBz4());
		helper.addParameter(Types.VARCHAR, model.getBz5());
		helper.addParameter(Types.VARCHAR, model.getBz6());
		helper.addParameter(Types.VARCHAR, model.getFbr());
		
		return this.dao.executeSQL(c, helper);
	}
}
