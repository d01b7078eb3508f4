/*
 * Reads, inserts, deletes and updates rows of T_ADMIN_MSG_USER_GXB, each holding YHXH, XXXH and
 * SFYD under an XH, through a JdbcDAO on the data source named by platform.activemq.dataSource.
 * The lookup passes a null connection to getSingleRow, while the write methods run on the
 * Connection the caller supplies and return the affected row count.
 */
package com.fenrito.platform.activemq.dao;

import com.fenrito.platform.activemq.model.TAdminMsgUserGxb;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;

import org.apache.commons.beanutils.DynaBean;

/**
 * 消息用户关系数据库操作数据访问层
 * 
 */
public class MsgUserDAO {
	
	/**
	 * Built once by the constructor from the configured data-source name.
	 */
	private JdbcDAO dao;
	
	public MsgUserDAO() {
		String jndi = Configuration.getProperty("platform.activemq.dataSource", "");
		dao = new JdbcDAO(jndi);
	}
	
	/**
	 * 查询消息用户关系表配置
	 * @param xh String
	 * @return TAdminMsgUserGxb
	 */
	public TAdminMsgUserGxb getTAdminMsgUserGxb(String xh) {
		// Stays null when getSingleRow yields no bean; otherwise BeanUtils.convertDybeanToModel
		// copies the row's columns into a new TAdminMsgUserGxb.
		TAdminMsgUserGxb gxb = null;
		String sql = "SELECT * FROM T_ADMIN_MSG_USER_GXB WHERE XH = ?";
		
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(java.sql.Types.VARCHAR, xh);
		// No connection is passed here, unlike the write methods below, which all take c.
		DynaBean bean = dao.getSingleRow(null, helper);
		if (null != bean) {
			gxb = BeanUtils.convertDybeanToModel(bean, TAdminMsgUserGxb.class);
		}
		
		return gxb;
	}
	
	/**
	 * 保存消息用户关系表配置
	 * @param c Connection
	 * @param model TAdminMsgUserGxb
	 * @return int
	 */
	public int saveTAdminMsgUserGxb(Connection c,TAdminMsgUserGxb model) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO T_ADMIN_MSG_USER_GXB ");
		sb.append("(XH, YHXH, XXXH, SFYD) ");
		sb.append("VALUES ");
		sb.append("(?, ?, ?, ?) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getYhxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxxh());
		// SFYD is bound as INTEGER; the three keys are bound as VARCHAR.
		helper.addParameter(java.sql.Types.INTEGER, model.getSfyd());
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 删除消息用户关系表配置
	 * @param c Connection
	 * @param xxlbxh String
	 * @param yhxh String
	 * @return int
	 */
	public int deleteTAdminMsgUserGxb(Connection c,String xxlbxh, String yhxh) {
		// The argument named xxlbxh is matched against XH, and only rows whose XH and YHXH both
		// match are deleted; the count is 0 when none do.
		QueryHelper helper = new QueryHelper("DELETE FROM T_ADMIN_MSG_USER_GXB WHERE XH = ? AND YHXH = ?");
		helper.addParameter(java.sql.Types.VARCHAR, xxlbxh);
		helper.addParameter(java.sql.Types.VARCHAR, yhxh);
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 更新消息用户关系表配置
	 * @param c Connection
	 * @param model TAdminMsgUserGxb
	 * @return int
	 */
	public int updateTAdminMsgUserGxb(Connection c,TAdminMsgUserGxb model) {
		StringBuilder sb = new StringBuilder();
		// Only SFYD changes, and the row is chosen by XH alone.
		sb.append("UPDATE T_ADMIN_MSG_USER_GXB SET ");
		sb.append("SFYD = ? ");
		sb.append("WHERE XH = ?");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getSfyd());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXh());
		return dao.executeSQL(c, helper);
	}
	
}
