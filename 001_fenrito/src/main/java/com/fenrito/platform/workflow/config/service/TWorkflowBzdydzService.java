/*
 * Maintains T_WORKFLOW_BZDYDZ rows keyed by GXBH, each linking a step BZBH to an action DZBH with
 * flags and a sort order. Every method taking varargs expects the bean at index 0. The delete
 * paths remove dependent rows in T_WORKFLOW_DZWCQK, T_WORKFLOW_LCBDGXZB and T_WORKFLOW_LCBDGX
 * before the row itself. Two lookups list the steps and actions of a workflow by LCBH. Only
 * operateDeleted opens, commits and rolls back a transaction itself; the other methods run each
 * statement through a fresh JdbcDAO or the inherited jdbcDao.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowBzdydz;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class TWorkflowBzdydzService extends BaseMaintService {
	
	@Override
	public void insert(Object... obj) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A key is generated only when GXBH is empty, and it is written back onto the caller's
		// bean so the caller can read the new key.
		if(StringUtils.isEmpty(tmpTWorkflowBzdydz.getGxbh())){
			tmpTWorkflowBzdydz.setGxbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_BZDYDZ(GXBH,BZBH,DZBH,SFBXCL,SFZD,PXH,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getGxbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getDzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getSfbxcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getSfzd());
		query.addParameter(Types.INTEGER, tmpTWorkflowBzdydz.getPxh());
		// On insert the creator and modifier columns get the same current share name, and both
		// time columns get the current date.
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		dao.executeSQL(query);
		
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz)obj[0];
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are left out, so an update keeps the original creator and creation time.
		sql.append("UPDATE T_WORKFLOW_BZDYDZ SET BZBH=?,DZBH=?,SFBXCL=?,SFZD=?,PXH=?,XGR=?,XGSJ=? ");
		sql.append("WHERE GXBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getDzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getSfbxcl());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getSfzd());
		query.addParameter(Types.INTEGER, tmpTWorkflowBzdydz.getPxh());
		query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// GXBH is bound last to match the WHERE placeholder, after the seven SET values.
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getGxbh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz)obj[0];
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  GXBH,BZBH,DZBH,SFBXCL,SFZD,PXH,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_WORKFLOW_BZDYDZ ");
		sql.append("WHERE GXBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getGxbh());
		// Reads through the transaction manager's connection rather than letting the DAO choose
		// one.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(this.transactionManager.getConnection(), query);
		// When no row matches, the caller's own bean is returned unchanged; otherwise a new bean
		// built from the row replaces it.
		if(bean != null){
			tmpTWorkflowBzdydz = BeanUtils.convertDybeanToModel(bean, TWorkflowBzdydz.class);
		}
		return tmpTWorkflowBzdydz;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz)obj[0];
		JdbcDAO dao = new JdbcDAO();
		// One QueryHelper is reused for three statements. clearParameters between them is
		// required, or the earlier GXBH would stay bound ahead of the new one.
		QueryHelper query = new QueryHelper();
		// remove the form relations bound to this step action before the record itself
		String bzGxbSql="SELECT BDGX.XH  FROM T_WORKFLOW_LCBDGX BDGX WHERE BDGX.LX='STEP_ACTION' AND BDGX.GLBH=? ";
		// LCBDGXZB rows are found through LCBDGX rows of type STEP_ACTION, so they must go before
		// LCBDGX is cleared next.
		String delBzZbSql="DELETE FROM T_WORKFLOW_LCBDGXZB WHERE GXXH IN ("+bzGxbSql+") ";
		query.setHql(delBzZbSql);
	    query.addParameter(Types.VARCHAR,tmpTWorkflowBzdydz.getGxbh());
	    dao.executeSQL(query);
	    query.clearParameters();
	    // This removes every LCBDGX row with this GLBH, without the LX filter used in the subquery
	    // above.
	    String  delBzGxbSql="DELETE FROM T_WORKFLOW_LCBDGX WHERE GLBH=? ";
	    query.setHql(delBzGxbSql);
	    query.addParameter(Types.VARCHAR,tmpTWorkflowBzdydz.getGxbh());
	    dao.executeSQL(query);
	    query.clearParameters();
		// The step-action row itself is removed last, after the rows that refer to it.
		query.setHql("DELETE FROM T_WORKFLOW_BZDYDZ WHERE GXBH = ? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getGxbh());
		dao.executeSQL(query);
	}
	@Override
	public void operateDeleted(Object... objs) throws PlatformException {
		TWorkflowBzdydz tmpTWorkflowBzdydz = (TWorkflowBzdydz)objs[0];
		try{
			// Progress rows in DZWCQK and the cascade in delete run between open and commit. Any
			// failure rolls back and is rethrown wrapped, and the finally block always closes.
			this.transactionManager.open();
			String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE DZGXBH = ? ";
			QueryHelper query = new QueryHelper(sql);
			query.addParameter(Types.VARCHAR, tmpTWorkflowBzdydz.getGxbh());
			this.jdbcDao.executeSQL(query);
			this.delete(objs);
			this.transactionManager.commit();
		}catch(Exception e){
			e.printStackTrace();
			this.transactionManager.rollBack();
			throw new PlatformException(e);
		}finally{
			this.transactionManager.close();
		}
	}
	
	public void deleteBzdyDzByDzBh(String dzbh) throws PlatformException{
		// The DZWCQK rows are found through the BZDYDZ rows of this action, so they must be
		// deleted before those rows disappear.
		String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE DZGXBH IN (SELECT GXBH FROM T_WORKFLOW_BZDYDZ WHERE DZBH = ?) ";
		QueryHelper querygx = new QueryHelper(sql);
		querygx.addParameter(Types.VARCHAR, dzbh);
		this.jdbcDao.executeSQL(querygx);
		
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZDYDZ WHERE DZBH = ? ");
		query.addParameter(Types.VARCHAR, dzbh);
		dao.executeSQL(query);
	}
	
	public void deleteBzdyDzByBzbh(String bzbh) throws PlatformException{
		// Same order as the action-based delete, keyed by step number instead.
		String sql = " DELETE FROM T_WORKFLOW_DZWCQK WHERE DZGXBH IN (SELECT GXBH FROM T_WORKFLOW_BZDYDZ WHERE BZBH = ?) ";
		QueryHelper querygx = new QueryHelper(sql);
		querygx.addParameter(Types.VARCHAR, bzbh);
		this.jdbcDao.executeSQL(querygx);
		
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZDYDZ WHERE BZBH = ? ");
		query.addParameter(Types.VARCHAR, bzbh);
		dao.executeSQL(query);
	}
	
	public List<DynaBean> getWorkStepByLcbh(String lcbh) throws PlatformException{
		try{
			// Only steps with SFYX='1' are listed; actions below are listed without any such
			// filter.
			QueryHelper query = new QueryHelper("SELECT BZBH,BZMC FROM T_WORKFLOW_LCBZDY WHERE LCBH = ? AND SFYX=? ");
			query.addParameter(Types.VARCHAR, lcbh);
			query.addParameter(Types.VARCHAR,"1");
			return new JdbcDAO().getListValue(null, query);
		}catch(Exception e){
			throw new PlatformException("获取工作流步骤出错!",e);
		}
	}
	
	public List<DynaBean> getWorkActionByLcbh(String lcbh) throws PlatformException{
		try{
			QueryHelper query = new QueryHelper("SELECT DZBH,DZMC FROM T_WORKFLOW_LCDYDZ WHERE LCBH = ? ");
			query.addParameter(Types.VARCHAR, lcbh);
			return new JdbcDAO().getListValue(null, query);
		}catch(Exception e){
			throw new PlatformException("获取工作动作出错！",e);
		}
	}
}
