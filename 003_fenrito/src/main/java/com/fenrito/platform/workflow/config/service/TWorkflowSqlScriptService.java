/*
 * Stores SQL scripts in T_WORKFLOW_SQL_SCRIPT, keyed by BH and linked to a BZBH and an LCBH.
 * insert, update, selected and delete take the bean as obj[0], bind values by position into a
 * QueryHelper and run it through a new JdbcDAO. deleteSQLByBzbh removes scripts in bulk. insert
 * and update unescape the script text before writing, and insert and selected split the
 * comma-separated SQLVALUES into the bean's sqlParamArray.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowSqlScript;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowSqlScriptService extends BaseMaintService {
	public void insert(Object... obj) throws PlatformException {
		TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
		StringBuffer sql = new StringBuffer();
		// A blank BH gets a random UUID, set on the caller's bean.
		if(StringUtils.isEmpty(tmpTWorkflowSqlScript.getBh())){
			tmpTWorkflowSqlScript.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_SQL_SCRIPT(BH,BZBH,LCBH,SQLJB,SQLVALUES,CJSJ,CJR,XGSJ,XGR,SSLX) VALUES(?,?,?,?,?,?,?,?,?,?) ");
		if(!StringUtils.isEmpty(tmpTWorkflowSqlScript.getSqljb())){
			// The HTML entity &#39; is turned back into a single quote before storing, so the
			// saved script holds real quotes. The bean's sqljb is changed as well.
			tmpTWorkflowSqlScript.setSqljb(tmpTWorkflowSqlScript.getSqljb().replace("&#39;", "'"));
		}
		QueryHelper query = new QueryHelper(sql.toString());
	
			// The column list puts CJSJ before CJR and XGSJ before XGR, so the date and name
			// parameters alternate in that order. Binding must follow it exactly.
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBzbh());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getLcbh());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqljb());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqlvalues());
	
			query.addParameter(Types.DATE, new Date());
	
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
	
			query.addParameter(Types.DATE, new Date());
	
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
	
			// SSLX is bound last to match its last place in the column list.
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSslx());
	
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
		//处理sql需要传入的参数
		String sqlParam = tmpTWorkflowSqlScript.getSqlvalues();
		if(!StringUtils.isEmpty(sqlParam)){
			if(sqlParam.indexOf(',') > 0 ){
				tmpTWorkflowSqlScript.setSqlParamArray(sqlParam.split(","));
			}else{
				tmpTWorkflowSqlScript.setSqlParamArray(new String[]{sqlParam});
			}
		}
	}
		
	public void update(Object... obj) throws PlatformException {
		TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
		StringBuffer sql = new StringBuffer();
		
		// LCBH and the creator columns are not in the SET list, so an update keeps the script's
		// process and creation stamp. The same quote restoring as in insert is applied before
		// binding.
		sql.append("UPDATE T_WORKFLOW_SQL_SCRIPT SET BZBH=?,SQLJB=?,SQLVALUES=?,XGSJ=?,XGR=?,SSLX=? WHERE BH=?  ");
		if(!StringUtils.isEmpty(tmpTWorkflowSqlScript.getSqljb())){
			tmpTWorkflowSqlScript.setSqljb(tmpTWorkflowSqlScript.getSqljb().replace("&#39;", "'"));
		}
		QueryHelper query = new QueryHelper(sql.toString());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBzbh());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqljb());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqlvalues());
		
			query.addParameter(Types.DATE, new Date());
		
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSslx());
		
			// BH is bound last to fill the WHERE placeholder.
			query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
		
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * Unlike update, this splits SQLVALUES into sqlParamArray for the loaded row. If no row
	 * matches, the argument bean is returned as passed, without the split.
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,LCBH,BZBH,SQLJB,SQLVALUES,CJSJ,CJR,XGSJ,XGR,SSLX FROM T_WORKFLOW_SQL_SCRIPT WHERE BH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTWorkflowSqlScript = (TWorkflowSqlScript) BeanUtils.convertDybeanToModel(bean,TWorkflowSqlScript.class);
			//处理sql需要传入的参数
			String sqlParam = tmpTWorkflowSqlScript.getSqlvalues();
			if(!StringUtils.isEmpty(sqlParam)){
				if(sqlParam.indexOf(',') > 0 ){
					tmpTWorkflowSqlScript.setSqlParamArray(sqlParam.split(","));
				}else{
					tmpTWorkflowSqlScript.setSqlParamArray(new String[]{sqlParam});
				}
			}
		}
		return tmpTWorkflowSqlScript;
	}
	
	/**
	 * Deletes by the BH of obj[0] only.
	 */
	public void delete(Object... obj) throws PlatformException {
		TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_SQL_SCRIPT WHERE BH=? ");
		query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
		dao.executeSQL(query);
	}
	
	/**
	 * Removes every script whose BZBH equals bzbh; zero matches is not an error here.
	 */
	public void deleteSQLByBzbh(String bzbh)throws PlatformException{
		
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_SQL_SCRIPT WHERE BZBH=? ");
		query.addParameter(Types.VARCHAR, bzbh);
		dao.executeSQL(query);
	}
}
