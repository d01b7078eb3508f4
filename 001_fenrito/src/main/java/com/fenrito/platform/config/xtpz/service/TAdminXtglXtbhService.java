/*
 * Maintains rows of T_ADMIN_XTGL_XTXH, identified by XH together with SXBH, through the
 * BaseMaintService insert, update, selected and delete operations. Each method casts obj[0] to the
 * record, binds its fields by position into a QueryHelper and runs it with a new JdbcDAO.
 * Organisation and user values come from getActionHelper() rather than from the bean. Insert
 * generates no XH, so the caller must supply it.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TAdminXtglXtbh;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;

import org.apache.commons.beanutils.BasicDynaBean;

public class TAdminXtglXtbhService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {
		TAdminXtglXtbh tmpTAdminXtglXtbh = (TAdminXtglXtbh) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// The twelve placeholders match the twelve addParameter calls below in column order; XGR
		// and XGSJ are not written on insert.
		sql.append("INSERT INTO T_ADMIN_XTGL_XTXH(XH,SXBH,BHLX,ZXZ,ZDZ,DQZ,QZ,HZ,BZ,ORGID,CJR,CJSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getXh());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getSxbh());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getBhlx());
		query.addParameter(Types.INTEGER, tmpTAdminXtglXtbh.getZxz());
		query.addParameter(Types.INTEGER, tmpTAdminXtglXtbh.getZdz());
		query.addParameter(Types.INTEGER, tmpTAdminXtglXtbh.getDqz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getQz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getHz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getBz());
		// ORGID and CJR are taken from the helper's current organisation and user name, not from
		// the bean's own fields.
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(null, query);

	}

	@Override
	public void update(Object... obj) throws PlatformException {
		TAdminXtglXtbh tmpTAdminXtglXtbh = (TAdminXtglXtbh) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// The WHERE clause matches on XH alone, while SXBH is among the updated columns, so this
		// call can reassign a row to another SXBH; CJR and CJSJ stay untouched.
		sql.append("UPDATE T_ADMIN_XTGL_XTXH SET SXBH =? ,BHLX=?,ZXZ=?,ZDZ=?,DQZ=?,QZ=?,HZ=?,BZ=?,ORGID=?,XGR=?,XGSJ=? ");
		sql.append("WHERE  XH=?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getSxbh());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getBhlx());
		query.addParameter(Types.INTEGER, tmpTAdminXtglXtbh.getZxz());
		query.addParameter(Types.INTEGER, tmpTAdminXtglXtbh.getZdz());
		query.addParameter(Types.INTEGER, tmpTAdminXtglXtbh.getDqz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getQz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getHz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getBz());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		// XH is bound last to fill the WHERE placeholder after the eleven SET values.
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getXh());
		dao.executeSQL(null, query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminXtglXtbh tmpTAdminXtglXtbh = (TAdminXtglXtbh) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  XH,SXBH,BHLX,ZXZ,ZDZ,DQZ,QZ,HZ,BZ,ORGID,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_ADMIN_XTGL_XTXH ");
		// Both SXBH and XH must match; on a miss the passed bean is returned as it was given.
		sql.append("WHERE SXBH = ? AND XH = ?");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getSxbh());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getXh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTAdminXtglXtbh = BeanUtils.convertDybeanToModel(bean, TAdminXtglXtbh.class);
		}
		return tmpTAdminXtglXtbh;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		TAdminXtglXtbh tmpTAdminXtglXtbh = (TAdminXtglXtbh) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Removes a row only when both SXBH and XH match, the same key pair that selected uses.
		QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_XTGL_XTXH WHERE SXBH = ? AND XH = ?");
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getSxbh());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglXtbh.getXh());
		dao.executeSQL(null, query);
	}
}
