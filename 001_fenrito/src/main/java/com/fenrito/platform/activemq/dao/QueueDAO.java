/*
 * Reads, inserts and updates T_ADMIN_MSG_QUEUE rows keyed by XH, holding DLBZ, DLMC, DLMS and an
 * integer PXH, through a JdbcDAO on the data source named by platform.activemq.dataSource.
 * getTAdminMsgQueue runs without a caller connection and maps the row to TAdminMsgQueue. The save
 * and update methods run on the caller's Connection and return the affected row count.
 */
package com.fenrito.platform.activemq.dao;

import com.fenrito.platform.activemq.model.TAdminMsgQueue;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;

import org.apache.commons.beanutils.DynaBean;

/**
 * 消息队列数据库操作数据访问层
 * 
 */
public class QueueDAO {
	
	/**
	 * Built once by the constructor and used by all three methods.
	 */
	private JdbcDAO dao;
	
	public QueueDAO() {
		String jndi = Configuration.getProperty("platform.activemq.dataSource", "");
		dao = new JdbcDAO(jndi);
	}
	
	/**
	 * 获取消息队列对象
	 * @param xh String
	 * @return TAdminMsgQueue
	 */
	public TAdminMsgQueue getTAdminMsgQueue(String xh) {
		// Stays null when getSingleRow yields no bean, so callers must check for a missing queue.
		TAdminMsgQueue topic = null;
		String sql = "SELECT * FROM T_ADMIN_MSG_QUEUE WHERE XH = ?";
		
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(java.sql.Types.VARCHAR, xh);
		// Passes no connection, unlike saveTAdminMsgQueue and updateTAdminMsgQueue.
		DynaBean bean = dao.getSingleRow(null, helper);
		if (null != bean) {
			topic = BeanUtils.convertDybeanToModel(bean, TAdminMsgQueue.class);
		}
		
		return topic;
	}
	
	/**
	 * 保存消息队列表数据
	 * @param c Connection
	 * @param model TAdminMsgQueue
	 * @return int
	 */
	public int saveTAdminMsgQueue(Connection c,TAdminMsgQueue model) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO T_ADMIN_MSG_QUEUE ");
		sb.append("(XH, DLBZ, DLMC, DLMS, PXH) ");
		sb.append("VALUES ");
		sb.append("(?, ?, ?, ?, ?) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getDlbz());
		helper.addParameter(java.sql.Types.VARCHAR, model.getDlmc());
		helper.addParameter(java.sql.Types.VARCHAR, model.getDlms());
		// PXH is the only INTEGER parameter; the other four are bound as VARCHAR.
		helper.addParameter(java.sql.Types.INTEGER, model.getPxh());
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 修改消息队列表数据
	 * @param c Connection
	 * @param model TAdminMsgQueue
	 * @return int
	 */
	public int updateTAdminMsgQueue(Connection c,TAdminMsgQueue model) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE T_ADMIN_MSG_QUEUE SET ");
		// XH is set to the same model.getXh() used in the WHERE clause, so the key never changes:
		// a model with XH "Q1" writes "Q1" into the row whose XH is "Q1".
		sb.append("XH = ?, DLBZ = ?, DLMC = ?, DLMS = ?, PXH = ? ");
		sb.append("WHERE XH = ? ");
		QueryHelper helper = new QueryHelper(sb.toString());
		// Parameters bind in placeholder order: the five SET values, then XH again for WHERE.
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getDlbz());
		helper.addParameter(java.sql.Types.VARCHAR, model.getDlmc());
		helper.addParameter(java.sql.Types.VARCHAR, model.getDlms());
		helper.addParameter(java.sql.Types.INTEGER, model.getPxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		// Returns 0 when no row has that XH; no row is inserted in that case.
		return dao.executeSQL(c, helper);
	}
	
}
