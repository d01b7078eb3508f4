/*
 * Stores file definitions in T_WORKFLOW_FJDY, keyed by BH, with insert, update, select-by-key and
 * delete. Each method builds one parameterised statement on a new JdbcDAO. delete also removes the
 * T_WORKFLOW_BZFJDY rows whose LCFJDYBH equals the same BH. None of these methods opens a
 * transaction of its own.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowWjdy;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowWjdyService extends BaseMaintService{

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is read, and it must be a TWorkflowWjdy.
		TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// An empty BH gets a random UUID, written back onto the caller's object.
		if (StringUtils.isEmpty(tmpTWorkflowWjdy.getBh())) {
			tmpTWorkflowWjdy.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_FJDY(BH,LCBH,SFKYBJ,SFBD,SFBXSC,FJMC,FJLJ,CJSJ,CJR,XGSJ,XGR) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getLcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfkybj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbxsc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjlj());
		// The column list puts CJSJ before CJR and XGSJ before XGR, so each time is bound ahead of
		// its share name.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		// Every listed column, including LCBH, is overwritten, with nulls included; the creation
		// columns stay as they were.
		sql.append("UPDATE T_WORKFLOW_FJDY SET LCBH=?,SFKYBJ=?,SFBD=?,SFBXSC=?,FJMC=?,FJLJ=?,XGSJ=?,XGR=? ");
		sql.append("WHERE BH=?  ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getLcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfkybj());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbd());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbxsc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjmc());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjlj());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCBH,SFKYBJ,SFBD,SFBXSC,FJMC,FJLJ,CJSJ,CJR,XGSJ,XGR ");
		sql.append("FROM T_WORKFLOW_FJDY ");
		sql.append("WHERE BH=? ");
		
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
		// When no row matches BH, the input object itself is returned unchanged.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTWorkflowWjdy = BeanUtils.convertDybeanToModel(bean, TWorkflowWjdy.class);
		}
		
		return tmpTWorkflowWjdy;
	}

	/**
	 * 删除文件定义信息，同时删除所有步骤文件定义关联文件信息
	 * @param obj
	 * @throws PlatformException
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		// The definition row is deleted first, then its step links, as two separate statements.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_FJDY WHERE BH=? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
		dao.executeSQL(query);
		
		// Clearing the parameters keeps only the BH added next bound to the second statement's
		// single placeholder.
		query.clearParameters();
		query.setHql("DELETE FROM T_WORKFLOW_BZFJDY WHERE LCFJDYBH=? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
		dao.executeSQL(query);
		
	}

}
