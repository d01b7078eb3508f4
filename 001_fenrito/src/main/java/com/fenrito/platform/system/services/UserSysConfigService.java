/*
 * Keeps one configuration row per user in T_USER_SYS_CONFIG, keyed by BH. insert fills BH when it
 * is empty. It takes YHBH, ORGID, YHCW and the audit names from the action helper, and XTMC from
 * the system.id property. selectedByYhbh later finds a row by those same three values: YHBH, ORGID
 * and XTMC. update, selected and delete key on BH alone, so the caller must hold the BH that
 * insert produced.
 */
package com.fenrito.platform.system.services;

import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class UserSysConfigService extends BaseMaintService {

	/**
	 * Expects obj[0] to be a UserSystemConfig. Any YHBH set on the record is not written; the
	 * column always receives getActionHelper().getId().
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		

		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// The UUID is set back on the caller's object, which is how the caller learns the BH
		// needed for update and delete.
		if(StringUtils.isEmpty(tmpUserSystemConfig.getBh())){
			tmpUserSystemConfig.setBh(UUID.randomUUID().toString());
		}
		
		sql.append("INSERT INTO T_USER_SYS_CONFIG(BH,YHBH,XTPF,YHZT,QTXX,YHTX,YHBJ,YHDQZT,CJSJ,CJR,XGSJ,XGR,ORGID,XTMC,YHCW,YHZY,XTZY) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// The seventeen placeholders follow the column list exactly. Note that CJSJ comes before
		// CJR here, so the Date binding precedes the name binding.
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getBh());
		query.addParameter(Types.VARCHAR, getActionHelper().getId());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getXtpf());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhzt());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getQtxx());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhtx());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhbj());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhdqzt());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,  getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		// The system.id property falls back to an empty string when it is not set. selectedByYhbh
		// binds the same lookup for XTMC, so rows only match when that setting is the same at read
		// time.
		query.addParameter(Types.VARCHAR, Configuration.getProperty("system.id",""));
		query.addParameter(Types.VARCHAR,getActionHelper().getYhcw());
		query.addParameter(Types.VARCHAR,tmpUserSystemConfig.getYhzy());
		query.addParameter(Types.VARCHAR,tmpUserSystemConfig.getXtzy());

		dao.executeSQL(query);
	}

	/**
	 * Leaves YHBH, CJSJ, CJR, ORGID and XTMC untouched. YHCW is refreshed from the action helper
	 * rather than from the record.
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_USER_SYS_CONFIG SET XTPF=?,YHZT=?,QTXX=?,YHTX=?,YHBJ=?,YHDQZT=?,XGSJ=?,XGR=?,YHCW=?,YHZY=?,XTZY=? ");
		sql.append("WHERE BH=?  ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getXtpf());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhzt());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getQtxx());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhtx());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhbj());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhdqzt());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,  getActionHelper().getName());
		query.addParameter(Types.VARCHAR,  getActionHelper().getYhcw());
		query.addParameter(Types.VARCHAR,  tmpUserSystemConfig.getYhzy());
		query.addParameter(Types.VARCHAR,  tmpUserSystemConfig.getXtzy());
		// BH is bound last because it fills the only placeholder in the WHERE clause.
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getBh());
		
		dao.executeSQL(query);
	}
	
	/**
	 * Returns a newly converted model when a row with this BH exists; otherwise it returns the
	 * argument itself.
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,YHBH,YHCW,XTPF,YHZT,QTXX,YHTX,YHBJ,YHDQZT,CJSJ,CJR,XGSJ,XGR,XTMC,ORGID,YHZY,XTZY ");
		sql.append("FROM T_USER_SYS_CONFIG ");
		sql.append("WHERE BH=? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpUserSystemConfig.getBh());
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
		if(bean != null){
			tmpUserSystemConfig = BeanUtils.convertDybeanToModel(bean,UserSystemConfig.class);
		}
		return tmpUserSystemConfig;
	}
	
	
	/**
	 * Matches on the current user's ORGID and the configured system id as well as YHBH. When no
	 * row is found, the result is a freshly constructed UserSystemConfig rather than null.
	 */
	public UserSystemConfig selectedByYhbh(String yhbh) throws PlatformException {
		UserSystemConfig tmpUserSystemConfig = new UserSystemConfig();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,YHBH,YHCW,XTPF,YHZT,QTXX,YHTX,YHBJ,YHDQZT,CJSJ,CJR,XGSJ,XGR,XTMC,ORGID,YHZY,XTZY ");
		sql.append("FROM T_USER_SYS_CONFIG ");
		sql.append("WHERE YHBH=? AND ORGID=? AND XTMC = ? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,yhbh);
		query.addParameter(Types.VARCHAR,getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR,Configuration.getProperty("system.id",""));
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null,query);
		if(bean != null){
			tmpUserSystemConfig = BeanUtils.convertDybeanToModel(bean,UserSystemConfig.class);
		}
		return tmpUserSystemConfig;
	}

	/**
	 * Deletes by BH only, without checking YHBH or ORGID.
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {

		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig)obj[0];

		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_USER_SYS_CONFIG WHERE BH=? ");
		query.addParameter(Types.VARCHAR,tmpUserSystemConfig.getBh());
		dao.executeSQL(query);
	}


}
