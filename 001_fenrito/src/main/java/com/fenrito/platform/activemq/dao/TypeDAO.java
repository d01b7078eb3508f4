/*
 * Reads, inserts and updates rows of T_ADMIN_MSG_TYPE keyed by XH, carrying MC, FLBXH, an integer
 * PXH, HANDLER and XXLXMS, through a JdbcDAO on the data source named by
 * platform.activemq.dataSource. getTAdminMsgType passes no connection and maps the row to
 * TAdminMsgType. The insert and update run on the caller's Connection and return the affected row
 * count.
 */
package com.fenrito.platform.activemq.dao;

import com.fenrito.platform.activemq.model.TAdminMsgType;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;

import org.apache.commons.beanutils.DynaBean;

/**
 * 消息类型数据库操作数据访问层
 * 
 */
public class TypeDAO {
	
	/**
	 * Built once by the constructor from the configured data-source name.
	 */
	private JdbcDAO dao;
	
	public TypeDAO() {
		String jndi = Configuration.getProperty("platform.activemq.dataSource", "");
		dao = new JdbcDAO(jndi);
	}
	
	/**
	 * 获取消息类型对象
	 * @param xh String
	 * @return TAdminMsgType
	 */
	public TAdminMsgType getTAdminMsgType(String xh) {
		// Stays null when getSingleRow yields no bean, so callers must check for a missing type.
		TAdminMsgType type = null;
		String sql = "SELECT * FROM T_ADMIN_MSG_TYPE WHERE XH = ?";
		
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(java.sql.Types.VARCHAR, xh);
		// No connection is passed here, unlike the two write methods.
		DynaBean bean = dao.getSingleRow(null, helper);
		if (null != bean) {
			type = BeanUtils.convertDybeanToModel(bean, TAdminMsgType.class);
		}
		
		return type;
	}
	
	/**
	 * 保存消息类型表数据
	 * @param c Connection
	 * @param model TAdminMsgType
	 * @return int
	 */
	public int saveTAdminMsgType(Connection c,TAdminMsgType model) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO T_ADMIN_MSG_TYPE ");
		sb.append("(XH, MC, FLBXH, PXH, HANDLER, XXLXMS) ");
		sb.append("VALUES ");
		sb.append("(?, ?, ?, ?, ?, ?) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getMc());
		helper.addParameter(java.sql.Types.VARCHAR, model.getFlbxh());
		// PXH is bound as INTEGER between FLBXH and HANDLER, following the column order of the
		// INSERT.
		helper.addParameter(java.sql.Types.INTEGER, model.getPxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getHandler());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxlxms());
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 修改消息类型表数据
	 * @param c Connection
	 * @param model TAdminMsgType
	 * @return int
	 */
	public int updateTAdminMsgType(Connection c,TAdminMsgType model) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE T_ADMIN_MSG_TYPE SET ");
		// XH is left out of SET, unlike the queue and topic updates, so it is bound only once,
		// last, for the WHERE clause.
		sb.append("MC = ?, FLBXH = ?, PXH = ?, HANDLER = ?, XXLXMS = ? ");
		sb.append("WHERE XH = ? ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getMc());
		helper.addParameter(java.sql.Types.VARCHAR, model.getFlbxh());
		helper.addParameter(java.sql.Types.INTEGER, model.getPxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getHandler());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxlxms());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		// Returns 0 when no row has that XH; the update never inserts one.
		return dao.executeSQL(c, helper);
	}
	
}
