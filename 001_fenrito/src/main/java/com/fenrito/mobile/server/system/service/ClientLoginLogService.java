/*
 * Create, read, update and delete operations for client login records in T_EMOP_KHDLDJL, keyed by
 * KHDBH. Each method takes a ClientLoginLog as the first varargs element and builds parameterised
 * SQL with QueryHelper. It then runs the SQL through a new JdbcDAO. Audit columns are filled from
 * the current action helper's user name and organisation rather than from the record.
 */
package com.fenrito.mobile.server.system.service;

import com.fenrito.mobile.server.system.bean.ClientLoginLog;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 客户端登陆日志Service
 */
public class ClientLoginLogService extends BaseMaintService {
	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is used; an empty call or a different type fails here with a runtime
		// exception.
		ClientLoginLog tmpClientLoginLog = (ClientLoginLog) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// Eleven columns match eleven placeholders, and the addParameter calls below must follow
		// the same order.
		sql.append("INSERT INTO T_EMOP_KHDLDJL(KHDBH,YHID,DLSJ,SJHM,SFDLCG,DLMS,CJSJ,CJR,XGSJ,XGR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getKhdbh());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getYhid());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getDlsj());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getSjhm());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getSfdlcg());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getDlms());
		// Creation and modification time are both "now", and creator and modifier are both the
		// current user.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		dao.executeSQL(null, query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		ClientLoginLog tmpClientLoginLog = (ClientLoginLog) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_EMOP_KHDLDJL SET KHDBH=?,YHID=?,DLSJ=?,SJHM=?,SFDLCG=?,DLMS=?,XGSJ=?,XGR=? ");
		// The WHERE clause is left open so that appendHql can add the key after the SET
		// parameters, keeping KHDBH as the last bound value.
		sql.append("WHERE   ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getKhdbh());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getYhid());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getDlsj());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getSjhm());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getSfdlcg());
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getDlms());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		// KHDBH is in both SET and WHERE, so it is rewritten with its own value and the key cannot
		// change through update.
		query.appendHql("KHDBH=?");
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getKhdbh());
		dao.executeSQL(null, query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		ClientLoginLog tmpClientLoginLog = (ClientLoginLog) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  KHDBH,YHID,DLSJ,SJHM,SFDLCG,DLMS,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append("FROM T_EMOP_KHDLDJL ");
		sql.append("WHERE  ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.appendHql("KHDBH=?");
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getKhdbh());
		// When no row matches, getSingleRow gives null and the caller's object is returned
		// unchanged.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpClientLoginLog = BeanUtils.convertDybeanToModel(bean,
					ClientLoginLog.class);
		}
		return tmpClientLoginLog;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		ClientLoginLog tmpClientLoginLog = (ClientLoginLog) obj[0];

		JdbcDAO dao = new JdbcDAO();
		// The key condition is appended the same way as in update and selected.
		QueryHelper query = new QueryHelper("DELETE FROM T_EMOP_KHDLDJL WHERE  ");
		query.appendHql("KHDBH=?");
		query.addParameter(Types.VARCHAR, tmpClientLoginLog.getKhdbh());
		dao.executeSQL(null, query);
	}
}
