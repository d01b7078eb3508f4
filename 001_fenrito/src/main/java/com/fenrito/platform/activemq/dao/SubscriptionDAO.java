/*
 * Manages T_ADMIN_MSG_SUBSCRIPTION rows, each pairing an XXLBXH value with a user YHXH, through a
 * JdbcDAO on the data source named by platform.activemq.dataSource. It looks up one pair, lists a
 * user's rows, inserts a pair and deletes all of a user's rows. getMQUsers resolves the users
 * behind the rows of one XXLBXH by joining V_ADMIN_USER. Reads pass a null connection to the
 * JdbcDAO, and writes use the caller's Connection.
 */
package com.fenrito.platform.activemq.dao;

import com.fenrito.platform.activemq.MQUser;
import com.fenrito.platform.activemq.model.TAdminMsgSubscription;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 消息订阅数据库操作数据访问层
 * 
 */
public class SubscriptionDAO {
	
	/**
	 * Built once by the constructor from the configured data-source name.
	 */
	private JdbcDAO dao;
	
	public SubscriptionDAO() {
		String jndi = Configuration.getProperty("platform.activemq.dataSource", "");
		dao = new JdbcDAO(jndi);
	}
	
	/**
	 * 查询某条消息订阅配置
	 * @param xxlbxh String
	 * @param yhxh String
	 * @return TAdminMsgSubscription
	 */
	public TAdminMsgSubscription getTAdminMsgSubscription(String xxlbxh, String yhxh) {
		// A subscription is found by both XXLBXH and YHXH, and this stays null when no row
		// matches.
		TAdminMsgSubscription subs = null;
		String sql = "SELECT * FROM T_ADMIN_MSG_SUBSCRIPTION WHERE XXLBXH = ? AND YHXH = ?";
		
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(java.sql.Types.VARCHAR, xxlbxh);
		helper.addParameter(java.sql.Types.VARCHAR, yhxh);
		DynaBean bean = dao.getSingleRow(null, helper);
		if (null != bean) {
			subs = BeanUtils.convertDybeanToModel(bean, TAdminMsgSubscription.class);
		}
		
		return subs;
	}
	
	/**
	 * 查询某个用户所有的消息订阅
	 * @param yhxh String
	 * @return List
	 */
	public List<DynaBean> getTAdminMsgSubscriptions(String yhxh) {
		String sql = "SELECT * FROM T_ADMIN_MSG_SUBSCRIPTION WHERE YHXH = ?";
		
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(java.sql.Types.VARCHAR, yhxh);
		
		// Rows come back as raw DynaBeans and are not converted to TAdminMsgSubscription.
		return dao.getListValue(null, helper);
	}
	
	/**
	 * 保存消息订阅
	 * @param c Connection
	 * @param model TAdminMsgSubscription
	 * @return int
	 */
	public int saveTAdminMsgSubscription(Connection c,TAdminMsgSubscription model) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO T_ADMIN_MSG_SUBSCRIPTION ");
		// Only the XXLBXH and YHXH pair is written; no other column is set.
		sb.append("(XXLBXH, YHXH) ");
		sb.append("VALUES ");
		sb.append("(?, ?) ");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, model.getXxlbxh());
		helper.addParameter(java.sql.Types.VARCHAR, model.getYhxh());
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 删除消息订阅
	 * @param c Connection
	 * @param yhxh String
	 * @return int
	 */
	public int deleteTAdminMsgSubscription(Connection c,String yhxh) {
		// Removes every subscription of the user, for all XXLBXH values at once.
		QueryHelper helper = new QueryHelper("DELETE FROM T_ADMIN_MSG_SUBSCRIPTION WHERE YHXH = ?");
		helper.addParameter(java.sql.Types.VARCHAR, yhxh);
		return dao.executeSQL(c, helper);
	}
	
	/**
	 * 获取订阅消息的用户集合
	 * @param messageType String
	 * @return List
	 */
	public List<MQUser> getMQUsers(String messageType) {
		// Starts empty, so the method returns an empty list rather than null when getListValue
		// yields null or no rows.
		List<MQUser> userList = new ArrayList<MQUser>();
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT U.XH, U.MC ");
		sb.append("FROM T_ADMIN_MSG_SUBSCRIPTION S ");
		// LEFT JOIN keeps subscriptions whose YHXH has no row in V_ADMIN_USER; for those, XH and
		// MC are null and an MQUser is built from two nulls.
		sb.append("    LEFT JOIN V_ADMIN_USER U ON U.XH = S.YHXH ");
		sb.append("WHERE S.XXLBXH = ?");
		QueryHelper helper = new QueryHelper(sb.toString());
		helper.addParameter(java.sql.Types.VARCHAR, messageType);
		
		List<DynaBean> l = dao.getListValue(null, helper);
		
		if (null != l) {
			for (DynaBean db : l) {
				// One MQUser per row; the casts need XH and MC to arrive as Strings.
				userList.add(new MQUser((String) db.get("XH"), (String) db.get("MC")));
			}
		}
		
		return userList;
	}
	
}
