/*
 * Stores T_WORKFLOW_BZZLCDY rows, each tying a BZBH to a ZLCBH along with several setting columns.
 * operateUpdate is the entry point that chooses between insert for a bean without BH and update
 * for one with it. insert always makes a new BH and stamps creation and change time, user and
 * ORGID from getActionHelper(). update rewrites the settings by BH and refreshes only the change
 * time and user. selected finds the row by BZBH, not by BH, while delete removes by BH.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowBzzlcdy;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 步骤子流程定义Service 
 *
 */
public class TWorkflowBzzlcdyService extends BaseMaintService {

	public void insert(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO T_WORKFLOW_BZZLCDY");
		sql.append("(BH,BZBH,ZLCBH,QDLCZT,ZLCYXBZ,ZLCSFYXJS,ZLCYXZK,YZHLCZT,SFYX,CJSJ,CJR,XGSJ,XGR,ORGID)");
		sql.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy = (TWorkflowBzzlcdy)obj[0];
		// A fresh UUID is bound whatever the bean's BH holds, and it is not written back onto the
		// bean, so the caller does not learn the new key from this call.
		query.addParameter(Types.VARCHAR, UUID.randomUUID().toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getQdlczt());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcyxbz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcsfyxjs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcyxzk());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getYzhlczt());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getSfyx());
		// Creation and change time both take the current time, and CJR and XGR both take the same
		// acting user's name.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		// ORGID is written only here; update leaves ORGID, CJSJ and CJR unchanged.
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	public void update(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_WORKFLOW_BZZLCDY SET ");
		sql.append("BZBH=?,ZLCBH=?,QDLCZT=?,ZLCYXBZ=?,ZLCSFYXJS=?,ZLCYXZK=?,YZHLCZT=?,SFYX=?,XGSJ=?,XGR=? WHERE  BH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy = (TWorkflowBzzlcdy)obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getQdlczt());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcyxbz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcsfyxjs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcyxzk());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getYzhlczt());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getSfyx());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		// BH comes last to match the WHERE placeholder after the ten SET columns.
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getBh());
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	@Override
    public TWorkflowBzzlcdy selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,BZBH,ZLCBH,QDLCZT,ZLCYXBZ,ZLCSFYXJS,ZLCYXZK,YZHLCZT,SFYX,CJSJ,CJR,XGSJ,XGR,ORGID");
		// The lookup key is BZBH, so callers fill the bean's step number, not its BH, before
		// calling.
		sql.append(" FROM T_WORKFLOW_BZZLCDY WHERE BZBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy = (TWorkflowBzzlcdy)obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getBzbh());
		JdbcDAO dao = new JdbcDAO();
		// The connection is taken from TransactionManager.getInstance() rather than the inherited
		// transactionManager field used by the sibling services.
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(TransactionManager.getInstance().getConnection(), query);
		// On a miss the passed bean is returned unchanged, so a caller checking for null will not
		// detect it.
		if(bean!=null){
			tmpTWorkflowBzzlcdy = (TWorkflowBzzlcdy)BeanUtils.convertDybeanToModel(bean, TWorkflowBzzlcdy.class);
		}
		return tmpTWorkflowBzzlcdy;
	}
	
	/**
	 * 新增或更新步骤子流程定义
	 * @param objs
	 * @throws PlatformException
	 */
	public void operateUpdate(Object... objs) throws PlatformException{
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy = (TWorkflowBzzlcdy)objs[0];
		// An empty BH means the row is new, and the whole objs array is passed on, so insert and
		// update read the same bean at objs[0].
		if (StringUtils.isEmpty(tmpTWorkflowBzzlcdy.getBh())) {
			insert(objs);
		} else {
			update(objs);
		}
	}

	public void delete(Object... obj) throws PlatformException {
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy = (TWorkflowBzzlcdy) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZZLCDY WHERE BH=? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getBh());
		dao.executeSQL(query);
	}
}
