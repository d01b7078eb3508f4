/*
 * Inserts, updates, loads and deletes request log rows in T_EMOP_QQJLB through parameterised SQL
 * run by JdbcDAO. Each BaseMaintService override takes a DataRequestLog as its first argument. The
 * order of the addParameter calls must follow the placeholders in the SQL text, because JDBC binds
 * each ? by position. Audit columns are filled here rather than by the caller: insert stamps both
 * times and copies the current user into both user columns. update stamps the modification time
 * and takes the modifier from the action helper.
 */
package com.fenrito.platform.mobile.server.system.service;

import com.fenrito.platform.mobile.server.system.bean.DataRequestLog;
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

/**
 * 数据交换请求日志记录表 Service <br/>
 */
public class DataRequestLogService extends BaseMaintService {
	
	/**
	 * 添加客户端日志信息
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A null log entity makes insert return without writing anything.
		if(null == tmpDataSyncLog){
			return;
		}
		// The generated key is set on the passed entity, so the caller can read the new TBBH
		// afterwards.
		if(StringUtils.isEmpty(tmpDataSyncLog.getTbbh())){
			tmpDataSyncLog.setTbbh(UUID.randomUUID().toString());
		}
		// The statement has sixteen columns, sixteen placeholders and sixteen addParameter calls
		// below; adding a column means changing all three together.
		sql.append("INSERT INTO T_EMOP_QQJLB(TBBH,DQYH,KHDBH,SJH,FWMC,SJKMC,BM,QQSJ,XYSJ,XYDX,CJSJ,CJR,XGR,XGSJ,ORGID,HSSJ)");
		sql.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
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
		// CJSJ and XGSJ both take the current time, and CJR and XGR both take DQYH. A fresh row
		// therefore shows its requesting user as both creator and last modifier.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getDqyh());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getDqyh());
		query.addParameter(Types.DATE, new Date());
		// ORGID comes from ActionHelper's shared org id, not from the entity's orgid property.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
		query.addParameter(Types.INTEGER, tmpDataSyncLog.getHssj());
		dao.executeSQL(query);
	}

	/**
	 * 更新客户端日志信息
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// Only the request data and the modifier fields change; CJSJ, CJR, ORGID and HSSJ keep
		// their inserted values.
		sql.append("UPDATE T_EMOP_QQJLB SET ");
		sql.append("DQYH=?,");
		sql.append("KHDBH=?,");
		sql.append("SJH=?,");
		sql.append("FWMC=?,");
		sql.append("SJKMC=?,");
		sql.append("BM=?,");
		sql.append("QQSJ=?,");
		sql.append("XYSJ=?,");
		sql.append("XYDX=?,");
		sql.append("XGR=?,");
		sql.append("XGSJ=? ");
		sql.append("WHERE TBBH=? ");
		sql.append(" ");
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
		// XGR is the name from this service's action helper, whereas insert uses DQYH.
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getTbbh());
		dao.executeSQL(query);
	}

	/**
	 * 获取客户端日志信息
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append(" TBBH,DQYH,KHDBH,SJH,FWMC,SJKMC,BM,QQSJ,XYSJ,XYDX,CJSJ,CJR,XGR,XGSJ,ORGID ");
		sql.append("FROM T_EMOP_QQJLB ");
		sql.append("WHERE TBBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getTbbh());
		// When no row matches, the argument itself is returned, carrying only what the caller had
		// set.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpDataSyncLog = (DataRequestLog) BeanUtils.convertDybeanToModel(bean, DataRequestLog.class);
		}
		return tmpDataSyncLog;
	}

	/**
	 * 删除客户端日志信息
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		DataRequestLog tmpDataSyncLog = (DataRequestLog) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// The row is deleted by TBBH alone; every other property of the entity is ignored.
		QueryHelper query = new QueryHelper("DELETE FROM T_EMOP_QQJLB WHERE TBBH=? ");
		query.addParameter(Types.VARCHAR, tmpDataSyncLog.getTbbh());
		dao.executeSQL(query);
	}

	
}
