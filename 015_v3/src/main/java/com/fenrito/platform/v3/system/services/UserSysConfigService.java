/*
 * Stores and reads per-user interface settings in T_USER_SYS_CONFIG using parameterized SQL, with
 * a new JdbcDAO for each call. insert, update, selected and delete take a UserSystemConfig as the
 * first varargs element and act on the row with its BH. selectedByYhbh instead finds a row by YHBH
 * together with the current organisation and the configured system.id. Owner, organisation, YHCW
 * and audit columns are filled from getActionHelper() inherited from BaseMaintService, not from
 * the bean. insert writes the same YHBH/ORGID/XTMC triple that selectedByYhbh filters on, which is
 * how a saved row is found again.
 */
package com.fenrito.platform.v3.system.services;

import com.fenrito.platform.v3.system.bean.UserSystemConfig;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class UserSysConfigService extends BaseMaintService {
	
	public UserSysConfigService(){}
	
	public void insert(Object... obj) throws PlatformException{
		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A null or empty BH is replaced by a random UUID string. It is set on the passed object
		// itself, so the caller can read the generated key after insert returns.
		if (StringUtils.isEmpty(tmpUserSystemConfig.getBh())) {
			tmpUserSystemConfig.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_USER_SYS_CONFIG(BH,YHBH,XTPF,YHZT,QTXX,YHTX,YHBJ,YHDQZT,CJSJ,CJR,XGSJ,XGR,ORGID,XTMC,YHCW,YHZY,XTZY,SFYYHYYM,FONTSTYLE) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// The 19 placeholders are bound by position below, so the addParameter calls must follow
		// the exact order of the column list. Adding a column means adding both a placeholder and
		// a parameter at the same position.
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getBh());//主键
		// YHBH comes from the action helper's id, not from the bean, so any YHBH set on the object
		// is ignored here.
		query.addParameter(Types.VARCHAR, getActionHelper().getId());//用户编号
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getXtpf());//系统皮肤
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhzt());//用户主题
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getQtxx());//其它信息
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhtx());//用户头像
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhbj());//用户背景
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhdqzt());//用户当前主题
		// Creation and modification times come from two separate new Date() calls, so they are
		// equal only up to the time between the two calls.
		query.addParameter(Types.DATE, new Date());//创建时间
		query.addParameter(Types.VARCHAR, getActionHelper().getName());//创建人
		query.addParameter(Types.DATE, new Date());//修改时间
		query.addParameter(Types.VARCHAR, getActionHelper().getName());//修改人
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());//单位标识
		// XTMC is the system.id configuration property. selectedByYhbh filters on the same
		// property, so rows written under another system.id are not found there.
		query.addParameter(Types.VARCHAR, Configuration.getProperty("system.id", ""));//标识--xtmc
		query.addParameter(Types.VARCHAR, getActionHelper().getYhcw());//部门编号
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhzy());//用户摘要
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getXtzy());//系统摘要
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getSfyyhyym());//是否用户页边距
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getFontstyle());//字体样式
		dao.executeSQL(query);
	}

	public void update(Object... obj) throws PlatformException {
		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// Only these 13 columns change. YHBH, ORGID, XTMC, CJSJ and CJR keep the values written by
		// insert.
		sql.append("UPDATE T_USER_SYS_CONFIG SET XTPF=?,YHZT=?,QTXX=?,YHTX=?,YHBJ=?,YHDQZT=?,XGSJ=?,XGR=?,YHCW=?,YHZY=?,XTZY=?,SFYYHYYM=?,FONTSTYLE=? ");
		sql.append("WHERE BH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getXtpf());//系统皮肤
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhzt());//用户主题
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getQtxx());//其它信息
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhtx());//用户头像
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhbj());//用户背景
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhdqzt());//用户当前主题
		query.addParameter(Types.DATE, new Date());//修改时间
		query.addParameter(Types.VARCHAR, getActionHelper().getName());//修改人
		query.addParameter(Types.VARCHAR, getActionHelper().getYhcw());//部门编号
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getYhzy());//用户摘要
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getXtzy());//系统摘要
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getSfyyhyym());//是否用户页边距
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getFontstyle());//字体样式
		// BH is bound last because the WHERE placeholder comes after the 13 SET placeholders. If
		// no row has this BH, the statement changes nothing.
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getBh());//主键
		dao.executeSQL(query);
	}

	public Object selected(Object... obj) throws PlatformException {
		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,YHBH,YHCW,XTPF,YHZT,QTXX,YHTX,YHBJ,YHDQZT,CJSJ,CJR,XGSJ,XGR,XTMC,ORGID,YHZY,XTZY,SFYYHYYM,FONTSTYLE ");
		sql.append("FROM T_USER_SYS_CONFIG ");
		sql.append("WHERE BH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getBh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// Only BH is taken from the argument. When no row matches, the argument object itself is
		// returned unchanged rather than null. When a row matches, the result is an object
		// converted from that row's columns.
		if (bean != null) {
			tmpUserSystemConfig = (UserSystemConfig) BeanUtils.convertDybeanToModel(bean, UserSystemConfig.class);
		}
		return tmpUserSystemConfig;
	}
	
	/**
	 * Returns a freshly constructed UserSystemConfig instead of null when no row exists. A miss
	 * therefore shows as an object whose fields hold only their constructor defaults.
	 */
	public UserSystemConfig selectedByYhbh(String yhbh) throws PlatformException {
		UserSystemConfig tmpUserSystemConfig = new UserSystemConfig();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,YHBH,YHCW,XTPF,YHZT,QTXX,YHTX,YHBJ,YHDQZT,CJSJ,CJR,XGSJ,XGR,XTMC,ORGID,YHZY,XTZY,SFYYHYYM,FONTSTYLE ");
		sql.append("FROM T_USER_SYS_CONFIG ");
		sql.append("WHERE YHBH=? AND ORGID=? AND XTMC = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, yhbh);
		// ORGID and XTMC come from the action helper and configuration, the same sources insert
		// stores. yhbh alone therefore does not match rows from another organisation or system.
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, Configuration.getProperty("system.id", ""));
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpUserSystemConfig = (UserSystemConfig) BeanUtils.convertDybeanToModel(bean, UserSystemConfig.class);
		}
		return tmpUserSystemConfig;
	}

	public void delete(Object... obj) throws PlatformException {
		UserSystemConfig tmpUserSystemConfig = (UserSystemConfig) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Deletes by BH only; no other field of the passed object is used.
		QueryHelper query = new QueryHelper("DELETE FROM T_USER_SYS_CONFIG WHERE BH=? ");
		query.addParameter(Types.VARCHAR, tmpUserSystemConfig.getBh());
		dao.executeSQL(query);
	}

}
