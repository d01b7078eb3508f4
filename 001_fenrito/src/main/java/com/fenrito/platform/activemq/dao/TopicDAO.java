/*
 * Reads, inserts and updates T_ADMIN_MSG_TOPIC rows keyed by XH, holding ZTBZ, ZTMC, ZTMS and an
 * integer PXH, through a JdbcDAO on the data source named by platform.activemq.dataSource.
 * getTAdminMsgTopic runs without a caller connection and maps the row to TAdminMsgTopic. The save
 * and update methods run on the caller's Connection and return the affected row count.
 */
package com.fenrito.platform.activemq.dao;

import com.fenrito.platform.activemq.model.TAdminMsgTopic;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;

import org.apache.commons.beanutils.DynaBean;

/**
 * 消息主题数据库操作数据访问层
 * 
 */
public class TopicDAO {
	
	/**
	 * Built once by the constructor and used by all three methods.
	 */
	private JdbcDAO dao;
	
	public TopicDAO() {
		String jndi = Configuration.getProperty("platform.activemq.dataSource", "");
		dao = new JdbcDAO(jndi);
	}
	
	/**
	 * 获取消息主题对象
	 * @param xh String
	 * @return TAdminMsgTopic
	 */
	public TAdminMsgTopic getTAdminMsgTopic(String xh) {
		// Stays null when getSingleRow yields no bean, so callers must check for a missing topic.
		TAdminMsgTopic topic = null;
		String sql = "SELECT * FROM T_ADMIN_MSG_TOPIC WHERE XH = ?";
		
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(java.sql.Types.VARCHAR, xh);
		// Passes no connection, unlike saveTAdminMsgTopic and updateTAdminMsgTopic.
		DynaBean bean = dao.getSingleRow(null, helper);
		if (null != bean) {
			topic = BeanUtils.convertDybeanToModel(bean, TAdminMsgTopic.class);
		}
		
		return topic;
	}
	
	/**
	 * 保存消息主题表数据
	 * @param c Connection
	 * @param model TAdminMsgTopic
	 * @return int
	 */
	public int saveTAdminMsgTopic(Connection c,TAdminMsgTopic model) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO T_ADMIN_MSG_TOPIC ");
		sb.append("(XH, ZTBZ, ZTMC, ZTMS, PXH) ");
		sb.append("VALUES ");
		sb.append("(?, ?, ?, ?, ?) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getZtbz());
		helper.addParameter(java.sql.Types.VARCHAR, model.getZtmc());
		helper.addParameter(java.sql.Types.VARCHAR, model.getZtms());
		// PXH is the only INTEGER parameter; the other four are bound as VARCHAR.
		helper.addParameter(java.sql.Types.INTEGER, model.getPxh());
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 修改消息主题表数据
	 * @param c Connection
	 * @param model TAdminMsgTopic
	 * @return int
	 */
	public int updateTAdminMsgTopic(Connection c,TAdminMsgTopic model) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE T_ADMIN_MSG_TOPIC SET ");
		// XH is set to the same model.getXh() used in the WHERE clause, so the key never changes:
		// a model with XH "T3" writes "T3" into the row whose XH is "T3".
		sb.append("XH = ?, ZTBZ = ?, ZTMC = ?, ZTMS = ?, PXH = ? ");
		sb.append("WHERE XH = ? ");
		QueryHelper helper = new QueryHelper(sb.toString());
		// Parameters bind in placeholder order: the five SET values, then XH again for WHERE.
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getZtbz());
		helper.addParameter(java.sql.Types.VARCHAR, model.getZtmc());
		helper.addParameter(java.sql.Types.VARCHAR, model.getZtms());
		helper.addParameter(java.sql.Types.INTEGER, model.getPxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		// Returns 0 when no row has that XH; no row is inserted in that case.
		return dao.executeSQL(c, helper);
	}
	
}
