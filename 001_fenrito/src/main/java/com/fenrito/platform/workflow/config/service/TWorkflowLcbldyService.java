/*
 * Maps TWorkflowLcbldy beans to rows of T_WORKFLOW_LCBLDY through insert, update, select-by-key
 * and delete, each keyed on BLDYBH. Each method reads its bean from obj[0], binds positional
 * parameters in a QueryHelper and executes through a new JdbcDAO. BLM is stored upper-cased on
 * both insert and update. Audit columns take ActionHelper.getShareName() and the current time, and
 * only selected uses this.transactionManager's connection.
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

public class TWorkflowLcbldyService extends BaseMaintService{

	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is used and it must be a TWorkflowLcbldy.
		TWorkflowLcbldy item = (TWorkflowLcbldy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		// 如果主键为空, 则使用UUID类生成主键
		if (StringUtils.isEmpty(item.getBldybh())) {
			// A random UUID string is set on the bean only when BLDYBH is empty, so a
			// caller-supplied key is kept.
			item.setBldybh(UUID.randomUUID().toString());
		}

		sql.append("INSERT INTO T_WORKFLOW_LCBLDY(BLDYBH,LCDYBH,BLM,BLMS,SJLX,BZ,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, item.getBldybh());
		query.addParameter(Types.VARCHAR, item.getLcdybh());
		// BLM is upper-cased before binding, so getBlm() must not be null or this throws
		// NullPointerException; for example "amount" is stored as "AMOUNT".
		query.addParameter(Types.VARCHAR, item.getBlm().toUpperCase());		
		query.addParameter(Types.VARCHAR, item.getBlms());
		query.addParameter(Types.VARCHAR, item.getSjlx());
		query.addParameter(Types.VARCHAR, item.getBz());
		// Creator and modifier receive the same user and time on insert.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(query);

	}

	

	public void update(Object... obj) throws PlatformException {
		TWorkflowLcbldy item = (TWorkflowLcbldy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql
				.append("UPDATE T_WORKFLOW_LCBLDY SET LCDYBH=?,BLM=?,BLMS=?,SJLX=?,BZ=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BLDYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, item.getLcdybh());
		// Update applies the same upper-casing, so a row's BLM stays upper-case after either
		// write.
		query.addParameter(Types.VARCHAR, item.getBlm().toUpperCase());
		query.addParameter(Types.VARCHAR, item.getBlms());
		query.addParameter(Types.VARCHAR, item.getSjlx());
		query.addParameter(Types.VARCHAR, item.getBz());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// The key comes last to match the WHERE placeholder after the seven SET columns.
		query.addParameter(Types.VARCHAR, item.getBldybh());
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
		TWorkflowLcbldy item = (TWorkflowLcbldy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();

		sql.append("SELECT ");
		sql
				.append(" BLDYBH,LCDYBH,BLM,BLMS,SJLX,BZ,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_WORKFLOW_LCBLDY ");
		sql.append("WHERE BLDYBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, item.getBldybh());

		// The lookup runs on the transaction manager's connection, unlike the writes.
		BasicDynaBean dyBean = (BasicDynaBean) dao.getSingleRow(this.transactionManager.getConnection(), query);

		// With no matching row, the original bean is returned unchanged, not null.
		if (dyBean != null) {
			item = BeanUtils.convertDybeanToModel(dyBean, TWorkflowLcbldy.class);
		}

		return item;
	}

	/*
	 * 删除
	 */
	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcbldy item = (TWorkflowLcbldy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// 删除.
		QueryHelper query = new QueryHelper(
				"DELETE FROM T_WORKFLOW_LCBLDY WHERE BLDYBH = ?");
		// Deletes the row whose BLDYBH equals the bean's key.
		query.addParameter(Types.VARCHAR, item.getBldybh());
		dao.executeSQL(query);


	}
	

}
