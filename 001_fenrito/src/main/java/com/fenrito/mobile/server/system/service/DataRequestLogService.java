/*
 * Create, read, update and delete operations for data-request log rows in T_EMOP_QQJLB, keyed by
 * TBBH. Each method reads a DataRequestLog from the first varargs element and builds a
 * parameterised statement. It then runs that statement through a new JdbcDAO. insert can generate
 * the key itself. The audit user comes from the static shared ActionHelper in insert, but from
 * this service's own action helper in update.
 */
package com.fenrito.mobile.server.system.service;

import com.fenrito.mobile.server.system.bean.DataRequestLog;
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

/**
 * 数据请求日志 Service
 */
public class DataRequestLogService extends BaseMaintService {
	@Override
	public void insert(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// An empty TBBH gets a random UUID written back into the caller's object, so the caller
		// can read the generated key after insert.
		if (StringUtils.isEmpty(tmpDataSyncLog.getTbbh())) {
			tmpDataSyncLog.setTbbh(UUID.randomUUID().toString());
		}
		// There are sixteen columns; note that XGR comes before XGSJ, so parameters thirteen and
		// fourteen are the user name and then the date.
		sql.append("INSERT INTO T_EMOP_QQJLB(TBBH,DQYH,KHDBH,SJH,FWMC,SJKMC,BM,QQSJ,XYSJ,XYDX,CJSJ,CJR,XGR,XGSJ,ORGID,HSSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getTbbh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getDqyh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getKhdbh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getSjh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getFwmc());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getSjkmc());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getBm());
		query.addParameter(Types.DATE, tmpDataSyncLog.getQqsj());
		query.addParameter(Types.DATE, tmpDataSyncLog.getXysj());
		query.addParameter(Types.INTEGER, tmpDataSyncLog.getXydx());
		query.addParameter(Types.DATE, new Date());
		// Creator, modifier and organisation come from the static shared values, not from
		// getActionHelper as in update.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
		// HSSJ is bound last, as an integer, matching its place at the end of the column list.
		query.addParameter(Types.INTEGER, tmpDataSyncLog.getHssj());
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// Update leaves TBBH, HSSJ, CJSJ, CJR and ORGID as they were.
		sql.append("UPDATE T_EMOP_QQJLB SET DQYH=?,KHDBH=?,SJH=?,FWMC=?,SJKMC=?,BM=?,QQSJ=?,XYSJ=?,XYDX=?,XGR=?,XGSJ=? ");
		sql.append("WHERE TBBH=?  ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getDqyh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getKhdbh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getSjh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getFwmc());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getSjkmc());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getBm());
		query.addParameter(Types.DATE, tmpDataSyncLog.getQqsj());
		query.addParameter(Types.DATE, tmpDataSyncLog.getXysj());
		query.addParameter(Types.INTEGER, tmpDataSyncLog.getXydx());
		// The modifier name is taken from this service's action helper.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		// TBBH is bound last because it fills the WHERE placeholder.
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getTbbh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];

		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  TBBH,DQYH,KHDBH,SJH,FWMC,SJKMC,BM,QQSJ,XYSJ,XYDX,CJSJ,CJR,XGR,XGSJ,ORGID,HSSJ ");
		sql.append("FROM T_EMOP_QQJLB ");
		sql.append("WHERE TBBH=? ");

		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getTbbh());
		// If no row exists, the input object is returned with only the fields the caller set.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpDataSyncLog = BeanUtils.convertDybeanToModel(bean,
					DataRequestLog.class);
		}
		return tmpDataSyncLog;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];

		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_EMOP_QQJLB WHERE TBBH=? ");
		// The row to delete is chosen only by TBBH; the other fields of the object are ignored.
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getTbbh());
		dao.executeSQL(query);
	}
}
