/*
 * Writes, reads and deletes login-history rows in T_PD_SYS_HISTORY, and keeps the error counter
 * CWCS and the time ZHDLSJ on user rows in T_ADMIN_RMS_YH. Each method builds its own JdbcDAO and
 * a parameterised QueryHelper, so the class keeps no state between calls. insert makes sure DLBH
 * is filled before writing. update, selected, loginOff and delete then match a row by that DLBH
 * together with SH_LOGID equal to ActionHelper.getShareId(), so they only reach history rows whose
 * SH_LOGID holds that shared value.
 */
package com.fenrito.platform.system.services;

import com.fenrito.platform.system.bean.UserLoginRecord;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class UserLoginRecordService extends BaseMaintService {

	/**
	 * Expects obj[0] to be a UserLoginRecord. CJR and XGR both take the current user's name from
	 * the action helper, and ORGID comes from the same helper rather than the record. CJSJ and
	 * XGSJ each get their own new Date().
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// The generated UUID is written back onto the caller's record, so the caller holds the
		// DLBH key that the later update, select and delete calls need.
		if(StringUtils.isEmpty(tmpUserLoginRecord.getDlbh())){
			tmpUserLoginRecord.setDlbh(UUID.randomUUID().toString());
		}
		
		sql.append("INSERT INTO T_PD_SYS_HISTORY(SH_LOGID,SH_LOGIN,SH_LOGOFF,SH_REMARK,CJR,CJSJ,XGR,XGSJ,ORGID,DLBH,DLJQIP,SSXT) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
		// The twelve parameters are bound in the order of the column list, so a column added to or
		// moved in the INSERT must be matched here at the same position.
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShLogid());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogin());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogoff());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShRemark());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,  getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDljqip());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getSsxt());
	
		dao.executeSQL(null,query);
	}	
	
	/**
	 * Rewrites the row but leaves CJR, CJSJ and ORGID as they were inserted. The new SH_LOGID
	 * comes from the record, while the row is found by DLBH and ActionHelper.getShareId().
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_PD_SYS_HISTORY SET SH_LOGID=?,SH_LOGIN=?,SH_LOGOFF=?,SH_REMARK=?,XGR=?,XGSJ=?,DLJQIP=?,SSXT=? ");
		sql.append("WHERE DLBH=? AND SH_LOGID = ? "); // 以识别ID作为基本条件
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShLogid());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogin());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogoff());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShRemark());
		query.addParameter(Types.VARCHAR,  getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDljqip());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getSsxt());
		// These last two bindings fill the WHERE clause: DLBH first, then the shared id for
		// SH_LOGID.
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		
		dao.executeSQL(null,query);
	}

	/**
	 * When a row is found, it returns a new model converted from that row. Otherwise it returns
	 * the same object that was passed in, unchanged.
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  SH_LOGID,SH_LOGIN,SH_LOGOFF,SH_REMARK,CJR,CJSJ,XGR,XGSJ,ORGID,DLBH,DLJQIP,SSXT ");
		sql.append("FROM T_PD_SYS_HISTORY ");
		sql.append("WHERE DLBH=? AND SH_LOGID = ?");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
		if(bean != null){
			tmpUserLoginRecord = BeanUtils.convertDybeanToModel(bean,UserLoginRecord.class);
		}
		return tmpUserLoginRecord;
	}

	/**
	 * Stamps SH_LOGOFF with the current time on the row for the given DLBH and the shared
	 * SH_LOGID. Unlike the other writes, it calls the single-argument executeSQL overload.
	 */
	public void loginOff(String dlbh) throws PlatformException{
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE T_PD_SYS_HISTORY SET SH_LOGOFF = ? ");
		sql.append(" WHERE DLBH = ? AND SH_LOGID = ? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, dlbh);
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		 dao.executeSQL(query);
	}
	
	/**
	 * Removes at most the rows matching both DLBH from the record and SH_LOGID equal to the shared
	 * id.
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_PD_SYS_HISTORY WHERE DLBH=? AND SH_LOGID = ? ");
		query.addParameter(Types.VARCHAR,tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		dao.executeSQL(null,query);
	}
	
	/**
	 * 更新登录错误次数和账号登录时间
	 * @param yhid
	 * @throws PlatformException 
	 */
	public void updateLoginError(String yhid, boolean unfreeze) throws PlatformException {
		// The increment is done by the database inside the UPDATE itself, so the counter is never
		// read and written back here. A yhid that matches no user changes no rows.
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		if (unfreeze) {
			// 清空错误次数并更新账号登录时间
			sql.append("UPDATE T_ADMIN_RMS_YH SET CWCS = 0,ZHDLSJ = ? WHERE YHID = ?");
		} else {
			// 错误次数加一并更新账号登录时间
			sql.append("UPDATE T_ADMIN_RMS_YH SET CWCS = CWCS+1,ZHDLSJ = ? WHERE YHID = ?");
		}
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, yhid);

		dao.executeSQL(null, query);
	}

	/**
	 * Reads the current CWCS and ZHDLSJ for one user as a raw DynaBean from getSingleRow. Unlike
	 * the other methods, it declares no PlatformException.
	 */
	public DynaBean selectUserInfo(String yhid) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CWCS,ZHDLSJ FROM T_ADMIN_RMS_YH WHERE YHID=?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, yhid);
		return dao.getSingleRow(null, query);
	}
}
