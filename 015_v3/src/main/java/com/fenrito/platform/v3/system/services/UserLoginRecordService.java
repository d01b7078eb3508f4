/*
 * Stores login history rows in T_PD_SYS_HISTORY and updates account fields of T_ADMIN_RMS_YH
 * through JdbcDAO with positional parameters. Apart from insert, every history statement matches
 * rows by DLBH together with SH_LOGID equal to ActionHelper.getShareId(), so those calls act only
 * on the current user's rows. The audit columns CJR and XGR and the ORGID column come from the
 * inherited action helper, and timestamps use the current time.
 */
package com.fenrito.platform.v3.system.services;

import com.fenrito.platform.v3.system.bean.UserLoginRecord;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class UserLoginRecordService extends BaseMaintService{

	@Override
	public void insert(Object... obj) throws PlatformException {
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		//登陆标识
		if(StringUtils.isEmpty(tmpUserLoginRecord.getDlbh())){
			tmpUserLoginRecord.setDlbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_PD_SYS_HISTORY(SH_LOGID,SH_LOGIN,SH_LOGOFF,SH_REMARK,CJR,CJSJ,XGR,XGSJ,ORGID,DLBH,DLJQIP,SSXT) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Values are bound in the order of the twelve placeholders; CJR and XGR get the same user
		// name, and CJSJ and XGSJ each get a new current Date.
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShLogid());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogin());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogoff());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShRemark());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDljqip());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getSsxt());
		dao.executeSQL(null,query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_PD_SYS_HISTORY SET SH_LOGID=?,SH_LOGIN=?,SH_LOGOFF=?,SH_REMARK=?,XGR=?,XGSJ=?,DLJQIP=?,SSXT=? ");
		// The row is found through ActionHelper.getShareId(), not the record's own SH_LOGID, while
		// SET writes the record's SH_LOGID into the row.
		sql.append("WHERE DLBH=? AND SH_LOGID = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShLogid());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogin());
		query.addParameter(Types.DATE, tmpUserLoginRecord.getShLogoff());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getShRemark());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDljqip());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getSsxt());
		
		// The last two values fill the WHERE clause; CJR and CJSJ are not touched by this update.
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		dao.executeSQL(null,query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  SH_LOGID,SH_LOGIN,SH_LOGOFF,SH_REMARK,CJR,CJSJ,XGR,XGSJ,ORGID,DLBH,DLJQIP,SSXT ");
		sql.append("FROM T_PD_SYS_HISTORY ");
		sql.append("WHERE DLBH=? AND SH_LOGID = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
		if(bean != null){
			tmpUserLoginRecord = BeanUtils.convertDybeanToModel(bean, UserLoginRecord.class);
		}
		return tmpUserLoginRecord;
	}
	
	/**
	 * 注销
	 * @throws PlatformException 
	 */
	public void loginOff(String dlbh) throws PlatformException{
		// Stamps SH_LOGOFF with the current time on the row for session dlbh of the current user.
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

	@Override
	public void delete(Object... obj) throws PlatformException {
		// Deletes by the record's DLBH and the current share id, so only the current user's row
		// can match.
		UserLoginRecord tmpUserLoginRecord = (UserLoginRecord)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_PD_SYS_HISTORY WHERE DLBH=? AND SH_LOGID = ? ");
		query.addParameter(Types.VARCHAR, tmpUserLoginRecord.getDlbh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
		dao.executeSQL(null,query);
	}
	
	/**
	 * With unfreeze true, CWCS is reset to 0; otherwise it grows by one, and both branches set
	 * ZHDLSJ to now; for example, CWCS 2 becomes 3 on a false call and 0 on a true call.
	 */
	public void updateLoginError(String yhid, boolean unfreeze) throws PlatformException{
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		if(unfreeze){
			sql.append("UPDATE T_ADMIN_RMS_YH SET CWCS = 0,ZHDLSJ = ? WHERE YHID = ?");
		} else {
			sql.append("UPDATE T_ADMIN_RMS_YH SET CWCS = CWCS+1,ZHDLSJ = ? WHERE YHID = ?");
		}		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, yhid);
		dao.executeSQL(null,query);
		query.clearParameters();
	}
	
	/**
	 * Works like the two-argument form but also stores BROWSERV, binding values in the order
	 * ZHDLSJ, BROWSERV, YHID.
	 */
	public void updateLoginError(String yhid, boolean unfreeze,String BROWSERV) throws PlatformException{
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		if(unfreeze){
			sql.append("UPDATE T_ADMIN_RMS_YH SET CWCS = 0,ZHDLSJ = ?,BROWSERV = ? WHERE YHID = ?");
		} else {
			sql.append("UPDATE T_ADMIN_RMS_YH SET CWCS = CWCS+1,ZHDLSJ = ?,BROWSERV = ? WHERE YHID = ?");
		}		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, BROWSERV);
		query.addParameter(Types.VARCHAR, yhid);
		dao.executeSQL(null,query);
		query.clearParameters();
	}
	
	/**
	 * Reads CWCS and ZHDLSJ from the view V_ADMIN_RMS_YH rather than the table the methods above
	 * update, returning whatever getSingleRow yields.
	 */
	public DynaBean selectUserInfo(String yhid){
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT CWCS,ZHDLSJ FROM V_ADMIN_RMS_YH WHERE YHID=?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, yhid);
		return dao.getSingleRow(null, query);
	}

}
