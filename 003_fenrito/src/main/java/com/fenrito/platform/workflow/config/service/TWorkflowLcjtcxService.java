/*
 * Keeps listener program rows in T_WORKFLOW_LCJTCX, keyed by JTCXBH, taking one TWorkflowLcjtcx as
 * the first varargs element. insert, update and selected bind fields by position, with the current
 * share name and time as audit values. operateDeleted removes the listener's event bindings
 * through TWorkflowYwlcjtcxdyService, then the listener row. Both steps run inside one transaction
 * that is rolled back and rethrown as PlatformException on failure.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcjtcx;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * <p>
 * T_WORKFLOW_LCJTCX dao
 * </p>
 */
public class TWorkflowLcjtcxService extends BaseMaintService {
	public void insert(Object... obj) throws PlatformException {
		TWorkflowLcjtcx lcjtcx = (TWorkflowLcjtcx)obj[0];
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(lcjtcx.getJtcxbh())) {
			// A random UUID fills an empty key and stays on the caller's object for later use.
			lcjtcx.setJtcxbh(UUID.randomUUID().toString() );
		}
		sql.append("INSERT INTO T_WORKFLOW_LCJTCX(JTCXBH,JTCXMC,PYJX,BZ,SXL,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString() );
		query.addParameter(Types.VARCHAR, lcjtcx.getJtcxbh());
		query.addParameter(Types.VARCHAR, lcjtcx.getJtcxmc());
		query.addParameter(Types.VARCHAR, lcjtcx.getPyjx());
		query.addParameter(Types.VARCHAR, lcjtcx.getBz());
		// These calls must match the nine INSERT columns in order; CJR/XGR get the same share name
		// and CJSJ/XGSJ the same current time.
		query.addParameter(Types.VARCHAR, lcjtcx.getSxl());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public void update(Object... obj) throws PlatformException {
		TWorkflowLcjtcx lcjtcx = (TWorkflowLcjtcx)obj[0];
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are not in the SET list and keep their inserted values; the key is bound
		// last to fill the WHERE placeholder.
		sql.append("UPDATE T_WORKFLOW_LCJTCX SET JTCXMC=?,PYJX=?,BZ=?,SXL=?,XGR=?,XGSJ=? ");
		sql.append("WHERE JTCXBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString() );
		query.addParameter(Types.VARCHAR, lcjtcx.getJtcxmc());
		query.addParameter(Types.VARCHAR, lcjtcx.getPyjx());
		query.addParameter(Types.VARCHAR, lcjtcx.getBz());
		query.addParameter(Types.VARCHAR, lcjtcx.getSxl());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, lcjtcx.getJtcxbh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  JTCXBH,JTCXMC,PYJX,BZ,SXL,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_WORKFLOW_LCJTCX ");
		sql.append("WHERE JTCXBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowLcjtcx lcjtcx = (TWorkflowLcjtcx)obj[0];
		query.addParameter(Types.VARCHAR, lcjtcx.getJtcxbh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(), query);
		if(bean != null) {
			lcjtcx = (TWorkflowLcjtcx)BeanUtils.convertDybeanToModel(bean, TWorkflowLcjtcx.class);
		}
		// Returns the loaded row as a new object, or the caller's object unchanged when no row
		// matches JTCXBH.
		return lcjtcx;
	}

	public void delete(Object... obj) throws PlatformException {
		TWorkflowLcjtcx lcjtcx = (TWorkflowLcjtcx)obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Removes only the listener row; its event bindings are cleared by operateDeleted, not
		// here.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCJTCX WHERE JTCXBH = ? ");
		query.addParameter(Types.VARCHAR, lcjtcx.getJtcxbh());
		dao.executeSQL(query);
	}
	/**
	 * 删除监听程序及其关联的事件数据
	 * @see com.fenrito.platform.util.struts.BaseMaintService#operateDeleted(java.lang.Object[])
	 */
	public void operateDeleted(Object...objs) throws PlatformException {
		TWorkflowLcjtcx lcjtcx = null;
		TransactionManager transactionManager = TransactionManager.getInstance();
		try {
			transactionManager.open();
			lcjtcx = (TWorkflowLcjtcx)objs[0];
			// 删除关联的事件数据
			TWorkflowYwlcjtcxdyService jtcxdyService = new TWorkflowYwlcjtcxdyService();
			// Event bindings go first, then the listener row; an exception at either step skips
			// commit and reaches the rollback below.
			jtcxdyService.deleteListener(lcjtcx.getJtcxbh());
			// 删除监听程序数据
			delete(lcjtcx);
			transactionManager.commit();
		} catch (Exception e) {
			// lcjtcx is null if objs[0] failed the cast, so the messages fall back to a
			// placeholder name; the wrapped exception keeps the original cause.
			LoggerUtil.error(this.getClass(),String.format("删除【 %1$s 】监听程序出错！",lcjtcx != null ? lcjtcx.getJtcxmc() : "未知"));
			transactionManager.rollBack();
			throw new PlatformException(String.format("删除【 %1$s 】监听程序出错！",lcjtcx != null ? lcjtcx.getJtcxmc() : "未知"), e);
		}finally {
			transactionManager.close();
		}
	}
}
