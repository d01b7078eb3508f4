/*
 * Maps TWorkflowLcblb beans to rows of T_WORKFLOW_LCBLB through insert, update, select-by-key and
 * delete, each keyed on BLBH. Every method takes the bean as the first varargs element, builds a
 * positional SQL statement in a QueryHelper and runs it through a new JdbcDAO. Insert fills the
 * creator and modifier columns, and update fills only the modifier columns, with
 * ActionHelper.getShareName() and the current time. Only selected runs on
 * this.transactionManager's connection.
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

public class TWorkflowLcblbService extends BaseMaintService{

	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is read; it must be a TWorkflowLcblb or the cast throws ClassCastException.
		TWorkflowLcblb item = (TWorkflowLcblb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// 如果主键为空, 则使用UUID类生成主键
		if (StringUtils.isEmpty(item.getBlbh())) {
			// The key is written back onto the passed bean, so the caller can read the generated
			// BLBH after insert returns.
			item.setBlbh(UUID.randomUUID().toString());
		}

		sql.append("INSERT INTO T_WORKFLOW_LCBLB(BLBH,LCSLBH,BLDYBH,ZSZ,FDSZ,ZFCZ,RQLXZ,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters bind by position, so their order must match the eleven-column list above.
		query.addParameter(Types.VARCHAR, item.getBlbh());
		query.addParameter(Types.VARCHAR, item.getLcslbh());
		query.addParameter(Types.VARCHAR, item.getBldybh());
		// ZSZ, FDSZ and RQLXZ are bound as INTEGER, NUMERIC and DATE, unlike the VARCHAR columns
		// around them.
		query.addParameter(Types.INTEGER, item.getZsz());
		query.addParameter(Types.NUMERIC, item.getFdsz());
		query.addParameter(Types.VARCHAR, item.getZfcz());
		query.addParameter(Types.DATE, item.getRqlxz());
		// On insert the creator and the modifier get the same user name and time.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(query);

	}

	

	public void update(Object... obj) throws PlatformException {
		// CJR and CJSJ are not in the SET list, so the creation audit values stay unchanged.
		TWorkflowLcblb item = (TWorkflowLcblb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql
				.append("UPDATE T_WORKFLOW_LCBLB SET LCSLBH=?,BLDYBH=?,ZSZ=?,FDSZ=?,ZFCZ=?,RQLXZ=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BLBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, item.getLcslbh());
		query.addParameter(Types.VARCHAR, item.getBldybh());
		query.addParameter(Types.INTEGER, item.getZsz());
		query.addParameter(Types.NUMERIC, item.getFdsz());
		query.addParameter(Types.VARCHAR, item.getZfcz());
		query.addParameter(Types.DATE, item.getRqlxz());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// The key is bound last because the WHERE placeholder follows the eight SET placeholders.
		query.addParameter(Types.VARCHAR, item.getBlbh());
		dao.executeSQL(query);
	}

	/**
	 * 根据主键查询数据
	 * 
	 * @param obj
	 * @return
	 * @throws PlatformException
	 */
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowLcblb item = (TWorkflowLcblb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT ");
		sql
				.append(" BLBH,LCSLBH,BLDYBH,ZSZ,FDSZ,ZFCZ,RQLXZ,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_WORKFLOW_LCBLB ");
		sql.append("WHERE BLBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, item.getBlbh());

		// This is the only method here that passes the transaction manager's connection to the
		// DAO.
		BasicDynaBean dyBean = (BasicDynaBean) dao.getSingleRow(this.transactionManager.getConnection(), query);

		// If no row matches, the passed bean is returned as given rather than null.
		if (dyBean != null) {
			item = BeanUtils.convertDybeanToModel(dyBean, TWorkflowLcblb.class);
		}

		return item;
	}

	/*
	 * 删除
	 */
	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcblb item = (TWorkflowLcblb) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// 删除.
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_WORKFLOW_LCBLB WHERE BLBH = ?");
		query.addParameter(Types.VARCHAR, item.getBlbh());
		dao.executeSQL(query);


	}
	
}
