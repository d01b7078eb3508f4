/*
 * Stores, reads and removes rows of T_WORKFLOW_BZZLCDY through JdbcDAO with positional parameters.
 * Every method takes its record as the first varargs element and casts it to TWorkflowBzzlcdy.
 * operateUpdate sends a record with an empty BH to insert and any other record to update. insert
 * makes BH itself and stamps the creator, modifier and ORGID from getActionHelper(). update and
 * delete find their row by BH, while selected finds it by BZBH.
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
 * <b>功能：工作流配置管理-步骤和子流程定义 TWorkflowBzzlcdyService </b><br>
 */
public class TWorkflowBzzlcdyService extends BaseMaintService{

	public TWorkflowBzzlcdyService(){
		super();
	}
	
	@Override
	public void insert(Object... obj)throws PlatformException {
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy	 = (TWorkflowBzzlcdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		sql.append("INSERT INTO T_WORKFLOW_BZZLCDY(BH,BZBH,ZLCBH,QDLCZT,ZLCYXBZ,ZLCSFYXJS,ZLCYXZK,YZHLCZT,SFYX,CJSJ,CJR,XGSJ,XGR,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// The parameters are positional, so the order of these addParameter calls must match the
		// fourteen columns in the INSERT list exactly.
		query.addParameter(Types.VARCHAR, UUID.randomUUID().toString());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getBzbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcbh());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getQdlczt());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcyxbz());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcsfyxjs());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getZlcyxzk());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getYzhlczt());
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getSfyx());
		// CJSJ and XGSJ both get the current time, and CJR and XGR both get the same helper name,
		// so a new row starts out "modified" by its creator.
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		dao.executeSQL(query);
	}
	
	@Override
	public void update(Object... obj)throws PlatformException {
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy	 = (TWorkflowBzzlcdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		
		sql.append("UPDATE T_WORKFLOW_BZZLCDY SET BZBH=?,ZLCBH=?,QDLCZT=?,ZLCYXBZ=?,ZLCSFYXJS=?,ZLCYXZK=?,YZHLCZT=?,SFYX=?,XGSJ=?,XGR=? ");
		sql.append("WHERE  BH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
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
		// BH is bound last because it fills the WHERE placeholder after the ten SET values. If no
		// row has this BH, nothing is changed and nothing is inserted.
		query.addParameter(Types.VARCHAR, tmpTWorkflowBzzlcdy.getBh());
		dao.executeSQL(query);
	}
	
	@Override
	public TWorkflowBzzlcdy selected(Object... obj) throws PlatformException {
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy	 = (TWorkflowBzzlcdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,BZBH,ZLCBH,QDLCZT,ZLCYXBZ,ZLCSFYXJS,ZLCYXZK,YZHLCZT,SFYX,CJSJ,CJR,XGSJ,XGR,ORGID ");
		sql.append("FROM T_WORKFLOW_BZZLCDY ");
		sql.append("WHERE BZBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTWorkflowBzzlcdy.getBzbh());
		// The connection comes from the TransactionManager singleton, so the read runs on that
		// shared connection.
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(TransactionManager.getInstance().getConnection(), query);
		if(bean != null){
			tmpTWorkflowBzzlcdy = BeanUtils.convertDybeanToModel(bean, TWorkflowBzzlcdy.class);
		}
		return tmpTWorkflowBzzlcdy;
	}
	
	/**
	 * <b>功能描述：操作步骤和子流程定义（编号为空时新增，否则修改） </b><br>
	 * @param objs 传输参数
	 * @throws PlatformException
	 */
	@Override
	public void operateUpdate(Object ...objs)throws PlatformException{
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy	 = (TWorkflowBzzlcdy)objs[0];
		// For example, a bean with BH empty becomes an insert with a fresh UUID, and BH "x1"
		// becomes an UPDATE ... WHERE BH='x1'.
		if(StringUtils.isEmpty(tmpTWorkflowBzzlcdy.getBh())){
			insert(objs);
		}else{
			update(objs);
		}
	}
	
	@Override
	public void delete(Object... obj)throws PlatformException {
		TWorkflowBzzlcdy tmpTWorkflowBzzlcdy	 = (TWorkflowBzzlcdy)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZZLCDY WHERE BH=? ");
		query.addParameter(Types.VARCHAR,tmpTWorkflowBzzlcdy.getBh());
		dao.executeSQL(query);
	}
}
