/*
 * Reads and writes single T_WORKFLOW_LCBLB rows keyed by BLBH, and every method takes a
 * TWorkflowLcblb as its first argument. insert fills a missing BLBH with a random UUID and sets it
 * back on that object, so the same object can then be passed to selected, update or delete. insert
 * and update put ActionHelper.getShareName() into the CJR/XGR columns and the current time into
 * CJSJ/XGSJ. selected reads through transactionManager's connection, while the writes give the
 * query to JdbcDAO.executeSQL alone.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcblb;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * <p>
 * 类名: TWorkflowLcblbService
 * </p>
 * <p>
 * 描述: 用于 T_WORKFLOW_LCBLB 的service操作。
 * </p>
 */
public class TWorkflowLcblbService extends BaseMaintService {

	/**
	 * 向数据库插入一条 T_WORKFLOW_LCBLB 记录
	 * 
	 * @param obj
	 * @throws PlatformException
	 */
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is used. Calling with no arguments throws ArrayIndexOutOfBoundsException,
		// and an argument of another type throws ClassCastException.
		TWorkflowLcblb tmpTWorkflowLcblb = (TWorkflowLcblb) obj[0];
		StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(tmpTWorkflowLcblb.getBlbh())) {
			// The generated key is set on the caller's object, so after insert returns, getBlbh()
			// holds the value written to BLBH.
			tmpTWorkflowLcblb.setBlbh(UUID.randomUUID().toString());
		}
		sql.append(
				"INSERT INTO T_WORKFLOW_LCBLB(BLBH,LCSLBH,BLDYBH,ZSZ,FDSZ,ZFCZ,RQLXZ,CJR,CJSJ,XGR,XGSJ)"
						+ " VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters are bound in the same order as the eleven columns in the INSERT list, so a
		// new column needs a placeholder and a parameter at the same position.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getBlbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getLcslbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getBldybh());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcblb.getZsz());
		query.addParameter(Types.NUMERIC, tmpTWorkflowLcblb.getFdsz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getZfcz());
		query.addParameter(Types.DATE, tmpTWorkflowLcblb.getRqlxz());
		// CJR and XGR both get ActionHelper.getShareName(), and CJSJ and XGSJ each get their own
		// new Date().
		query.addParameter(Types.VARCHAR,
				ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,
				ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * 更新一条 T_WORKFLOW_LCBLB 记录
	 * 
	 * @param obj
	 * @throws PlatformException
	 */
	public void update(Object... obj) throws PlatformException {
		TWorkflowLcblb tmpTWorkflowLcblb = (TWorkflowLcblb) obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are left out of the SET list, so the values written at insert are kept and
		// only XGR and XGSJ are restamped.
		sql.append("UPDATE T_WORKFLOW_LCBLB SET LCSLBH=?,BLDYBH=?,ZSZ=?,FDSZ=?,ZFCZ=?,RQLXZ=?,XGR=?,XGSJ=?"
				+ " WHERE BLBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getLcslbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getBldybh());
		query.addParameter(Types.INTEGER, tmpTWorkflowLcblb.getZsz());
		query.addParameter(Types.NUMERIC, tmpTWorkflowLcblb.getFdsz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getZfcz());
		query.addParameter(Types.DATE, tmpTWorkflowLcblb.getRqlxz());
		query.addParameter(Types.VARCHAR,
				ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// The key is bound last because the WHERE placeholder follows the eight SET placeholders.
		// If no row has this BLBH, nothing changes.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getBlbh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BLBH,LCSLBH,BLDYBH,ZSZ,FDSZ,ZFCZ,RQLXZ,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_LCBLB WHERE BLBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowLcblb tmpTWorkflowLcblb = (TWorkflowLcblb) obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getBlbh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(transactionManager.getConnection(), query);
		// When no row matches, the argument object is returned unchanged instead of null.
		if (null != bean)
			tmpTWorkflowLcblb = (TWorkflowLcblb) BeanUtils.convertDybeanToModel(bean, TWorkflowLcblb.class);
		return tmpTWorkflowLcblb;
	}

	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcblb tmpTWorkflowLcblb = (TWorkflowLcblb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCBLB WHERE BLBH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcblb.getBlbh());
		dao.executeSQL(query);
	}

}
