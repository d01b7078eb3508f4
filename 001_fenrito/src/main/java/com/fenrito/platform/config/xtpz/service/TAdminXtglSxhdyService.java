/*
 * Maintains rows of T_ADMIN_XTGL_SXHDY, keyed by SXBH, through the four BaseMaintService
 * operations. Each method casts obj[0] to the record and binds its fields by position into a
 * QueryHelper, which a new JdbcDAO then runs. Insert fills a missing SXBH with a random UUID and
 * stamps the creation and change times. Update rewrites every column except the key and the
 * creation columns. Selected reloads one row and delete removes it, and because each call builds
 * its own DAO, no state carries over between calls.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TAdminXtglSxhdy;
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

public class TAdminXtglSxhdyService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {
		TAdminXtglSxhdy tmpTAdminXtglSxhdy = (TAdminXtglSxhdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A null or empty SXBH is replaced by a random UUID string written back onto the passed
		// bean, so the caller can read the generated key after insert returns.
		if (StringUtils.isEmpty(tmpTAdminXtglSxhdy.getSxbh())) {
			tmpTAdminXtglSxhdy.setSxbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_ADMIN_XTGL_SXHDY(SXBH,BHMC,QZGS,HZGS,LSHGS,ZXZ,ZDZ,BZ,ORGID,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// Parameters are bound by position, so the thirteen addParameter calls below must keep the
		// same order as the thirteen columns listed in the INSERT.
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getSxbh());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getBhmc());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getQzgs());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getHzgs());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getLshgs());
		query.addParameter(Types.INTEGER, tmpTAdminXtglSxhdy.getZxz());
		query.addParameter(Types.INTEGER, tmpTAdminXtglSxhdy.getZdz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getBz());
		// ORGID and CJR come from ActionHelper's shared values rather than from the bean, while
		// XGR two lines below is read from the bean.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getXgr());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(null, query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		TAdminXtglSxhdy tmpTAdminXtglSxhdy = (TAdminXtglSxhdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are absent from the SET list, so an update keeps the original creator and
		// creation time; here ORGID is taken from the bean, not from ActionHelper.
		sql.append("UPDATE T_ADMIN_XTGL_SXHDY SET BHMC=?,QZGS=?,HZGS=?,LSHGS=?,ZXZ=?,ZDZ=?,BZ=?,ORGID=?,XGR=?,XGSJ=? ");
		sql.append("WHERE SXBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getBhmc());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getQzgs());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getHzgs());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getLshgs());
		query.addParameter(Types.INTEGER, tmpTAdminXtglSxhdy.getZxz());
		query.addParameter(Types.INTEGER, tmpTAdminXtglSxhdy.getZdz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getBz());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getOrgid());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// The key is bound last because it fills the WHERE placeholder after the ten SET values.
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getSxbh());
		dao.executeSQL(null, query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminXtglSxhdy tmpTAdminXtglSxhdy = (TAdminXtglSxhdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  SXBH,BHMC,QZGS,HZGS,LSHGS,ZXZ,ZDZ,BZ,ORGID,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_ADMIN_XTGL_SXHDY ");
		sql.append("WHERE SXBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getSxbh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// When no row matches, the argument object is returned unchanged, so a non-null result
		// does not prove the row exists.
		if (bean != null) {
			tmpTAdminXtglSxhdy = BeanUtils.convertDybeanToModel(bean, TAdminXtglSxhdy.class);
		}
		return tmpTAdminXtglSxhdy;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		TAdminXtglSxhdy tmpTAdminXtglSxhdy = (TAdminXtglSxhdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_XTGL_SXHDY WHERE SXBH = ?");
		query.addParameter(Types.VARCHAR, tmpTAdminXtglSxhdy.getSxbh());
		dao.executeSQL(null, query);
	}
}
