/*
 * Reads and writes single T_WORKFLOW_LCBLDY rows keyed by BLDYBH, and every method takes a
 * TWorkflowLcbldy as its first argument. insert fills a missing BLDYBH with a random UUID and sets
 * it on that object for later calls. Both insert and update store BLM in upper case. They also put
 * ActionHelper.getShareName() into CJR/XGR and the current time into CJSJ/XGSJ. selected reads
 * through transactionManager's connection; the writes give the query to JdbcDAO.executeSQL alone.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbldy;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * <p>
 * 类名: TWorkflowLcbldyService
 * </p>
 * <p>
 * 描述: 用于T_WORKFLOW_LCBLDY 的service操作。
 * </p>
 */
public class TWorkflowLcbldyService extends BaseMaintService {

	/**
	 * 向数据库插入一条 T_WORKFLOW_LCBLDY 记录，变量名转为大写
	 * 
	 * @param obj
	 * @throws PlatformException
	 */
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is used. No arguments throws ArrayIndexOutOfBoundsException, and another
		// type throws ClassCastException.
		TWorkflowLcbldy tmpTWorkflowLcbldy = (TWorkflowLcbldy) obj[0];
		StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(tmpTWorkflowLcbldy.getBldybh())) {
			// The generated key stays on the caller's object, so getBldybh() returns the stored
			// key after insert.
			tmpTWorkflowLcbldy.setBldybh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_LCBLDY(BLDYBH,LCDYBH,BLM,BLMS,SJLX,BZ,CJR,CJSJ,XGR,XGSJ) VALUES"
				+ "(?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBldybh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getLcdybh());
		// BLM is stored upper-cased, so "amount" is saved as "AMOUNT". getBlm() must not be null,
		// or toUpperCase throws NullPointerException before anything is written.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBlm().toUpperCase());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBlms());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getSjlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBz());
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
	 * 更新一条 T_WORKFLOW_LCBLDY 记录，变量名转为大写
	 * 
	 * @param obj
	 * @throws PlatformException
	 */
	public void update(Object... obj) throws PlatformException {
		TWorkflowLcbldy tmpTWorkflowLcbldy = (TWorkflowLcbldy) obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are not in the SET list, so their insert-time values survive updates.
		sql.append("UPDATE T_WORKFLOW_LCBLDY SET LCDYBH=?,BLM=?,BLMS=?,SJLX=?,BZ=?,XGR=?,XGSJ=? "
				+ "WHERE BLDYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getLcdybh());
		// Update upper-cases BLM the same way insert does, so stored values stay in one case.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBlm().toUpperCase());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBlms());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getSjlx());
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBz());
		query.addParameter(Types.VARCHAR,
				ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// The key is bound last because the WHERE placeholder follows the seven SET placeholders.
		// An unknown BLDYBH changes no row.
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBldybh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BLDYBH,LCDYBH,BLM,BLMS,SJLX,BZ,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_LCBLDY WHERE BLDYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowLcbldy tmpTWorkflowLcbldy = (TWorkflowLcbldy) obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBldybh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(transactionManager.getConnection(), query);
		// On a miss the argument object comes back unchanged, not null.
		if (null != bean)
			tmpTWorkflowLcbldy = (TWorkflowLcbldy) BeanUtils.convertDybeanToModel(bean, TWorkflowLcbldy.class);
		return tmpTWorkflowLcbldy;
	}

	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcbldy tmpTWorkflowLcbldy = (TWorkflowLcbldy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Deletes only the row with this BLDYBH; an unmatched key deletes nothing.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCBLDY WHERE BLDYBH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowLcbldy.getBldybh());
		dao.executeSQL(query);
	}

}
