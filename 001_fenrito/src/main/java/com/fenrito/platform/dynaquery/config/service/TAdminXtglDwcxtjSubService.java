/*
 * Single-table insert, update, lookup and delete for T_ADMIN_XTGL_DWCXTJ_SUB rows, each keyed by
 * XH and passed as the first varargs element. Each method builds one parameterized statement and
 * runs it through a new JdbcDAO without opening a TransactionManager. BH links a row to its parent
 * condition, and changing it here moves only this one row. Creator, modifier and ORGID come from
 * the current action helper.
 */
package com.fenrito.platform.dynaquery.config.service;

import com.fenrito.platform.dynaquery.config.bean.TAdminXtglDwcxtjSub;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 单位查询统计条件子表
 */
public class TAdminXtglDwcxtjSubService extends BaseMaintService {

	public void insert(Object... obj) throws PlatformException {
		TAdminXtglDwcxtjSub dwcxtjSub = (TAdminXtglDwcxtjSub) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A blank XH gets a random UUID string, which is written back to the passed object so the
		// caller learns the new key.
		if (StringUtils.isEmpty(dwcxtjSub.getXh()))
			dwcxtjSub.setXh(UUID.randomUUID().toString());
		sql
				.append("INSERT INTO T_ADMIN_XTGL_DWCXTJ_SUB(XH,BH,ZD,ZDMC,ZDLX,PXM,CJR,CJSJ,XGR,XGSJ,ORGID,DMJBH,DISPLAY) ");
		// The thirteen placeholders bind in column order, so any new column needs an addParameter
		// call at the same position.
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getXh());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getBh());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getZd());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getZdmc());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getZdlx());
		query.addParameter(Types.INTEGER, dwcxtjSub.getPxm());
		// Creator and modifier are both the current user, and both timestamps are the same moment.
		// ORGID is taken from the helper, not from the bean.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getDmjbh());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getDisplay());

		dao.executeSQL(null, query);

	}

	public void update(Object... obj) throws PlatformException {
		TAdminXtglDwcxtjSub dwcxtjSub = (TAdminXtglDwcxtjSub) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql
				.append("UPDATE T_ADMIN_XTGL_DWCXTJ_SUB SET BH=?,ZD=?,ZDMC=?,ZDLX=?,PXM=?,XGR=?,XGSJ=?,DMJBH=?,DISPLAY=? ");
		sql.append("WHERE XH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getBh());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getZd());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getZdmc());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getZdlx());
		query.addParameter(Types.INTEGER, dwcxtjSub.getPxm());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getDmjbh());
		query.addParameter(Types.VARCHAR, dwcxtjSub.getDisplay());
		// XH binds last because its placeholder in the WHERE clause follows the nine SET values.
		query.addParameter(Types.VARCHAR, dwcxtjSub.getXh());
		dao.executeSQL(null, query);

	}

	public Object selected(Object... obj) throws PlatformException {
		TAdminXtglDwcxtjSub dwcxtjSub = (TAdminXtglDwcxtjSub) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql
				.append("SELECT  XH,BH,ZD,ZDMC,ZDLX,PXM,CJR,CJSJ,XGR,XGSJ,ORGID,DMJBH,DISPLAY ");
		sql.append("FROM T_ADMIN_XTGL_DWCXTJ_SUB ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());

		query.addParameter(Types.VARCHAR, dwcxtjSub.getXh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// If no row matches, the passed object is returned as it is, not null.
		if (bean != null) {
			dwcxtjSub = BeanUtils.convertDybeanToModel(bean,
					TAdminXtglDwcxtjSub.class);
		}
		return dwcxtjSub;
	}

	public void delete(Object... obj) throws PlatformException {
		TAdminXtglDwcxtjSub dwcxtjSub = (TAdminXtglDwcxtjSub) obj[0];

		JdbcDAO dao = new JdbcDAO();
		// Removes only the row with this XH. The parent condition row and any sibling rows sharing
		// its BH stay in place.
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_ADMIN_XTGL_DWCXTJ_SUB WHERE XH=? ");
		query.addParameter(Types.VARCHAR, dwcxtjSub.getXh());
		dao.executeSQL(null, query);

	}

}
