/*
 * Maintains rows of T_WORKFLOW_YWLCJTCXDY, each linking an LCXH value to a JTCXBH value with a PXH
 * sort number and keyed by BH. Insert, update, selected and delete each take a TWorkflowYwlcjtcxdy
 * as the first argument and run one parameterised statement through a new JdbcDAO. deleteListener
 * matches on JTCXBH instead of BH, so one call can remove several rows. The audit columns come
 * from ActionHelper's current share name and the current time.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowYwlcjtcxdy;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowYwlcjtcxdyService extends BaseMaintService {

	/**
	 * Unlike the workflow definition service, this uses no ID generator: a blank BH always becomes
	 * a random UUID. The eight parameters then bind positionally in the column order of the
	 * INSERT.
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcjtcxdy ywlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		StringBuffer sql = new StringBuffer();
		//1.生成附加程序定义的ID
		if(StringUtils.isEmpty(ywlcjtcxdy.getBh())) {
			ywlcjtcxdy.setBh(UUID.randomUUID().toString());
		}
		//2.拼写SQL
		sql.append("INSERT INTO T_WORKFLOW_YWLCJTCXDY(BH,LCXH,JTCXBH,PXH,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		//3.查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getBh());
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getLcxh());
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getJtcxbh());
		// PXH is the only value bound as INTEGER.
		query.addParameter(Types.INTEGER,ywlcjtcxdy.getPxh());
		// CJR and XGR both get the current user, and both stamps get the current time, so a new
		// row starts unmodified.
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		//4.执行SQL
		dao.executeSQL(query);
	}

	/**
	 * Leaves BH, CJR and CJSJ untouched. It rewrites LCXH, JTCXBH and PXH from the entity and
	 * restamps XGR and XGSJ with the current user and time.
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcjtcxdy ywlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		StringBuffer sql = new StringBuffer();
		//1.拼写SQL
		sql.append("UPDATE T_WORKFLOW_YWLCJTCXDY SET LCXH=?,JTCXBH=?,PXH=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		//2.查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getLcxh());
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getJtcxbh());
		query.addParameter(Types.INTEGER,ywlcjtcxdy.getPxh());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE, new Date());
		// BH is bound last so it fills the WHERE placeholder that follows the five SET
		// placeholders.
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getBh());
		//3.执行SQL
		dao.executeSQL(query);
	}

	/**
	 * Reads a single row by BH without any join, passing the connection held by the inherited
	 * transactionManager. When nothing matches, the argument entity comes back unchanged instead
	 * of null.
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcjtcxdy ywlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		StringBuffer sql = new StringBuffer();
		//1.拼写SQL
		sql.append("SELECT  BH,LCXH,JTCXBH,PXH,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_WORKFLOW_YWLCJTCXDY ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		//2.查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getBh());
		//3.执行SQL并封装结果集
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(transactionManager.getConnection(),query);
		if(bean != null) {
			// The result replaces the local reference with a new model, so the caller's object
			// keeps its old fields.
			ywlcjtcxdy = BeanUtils.convertDybeanToModel(bean,TWorkflowYwlcjtcxdy.class);
		}
		return ywlcjtcxdy;
	}

	/**
	 * Removes only the row whose BH matches. deleteListener removes every row sharing a JTCXBH.
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		//获取参数实体
		TWorkflowYwlcjtcxdy ywlcjtcxdy = (TWorkflowYwlcjtcxdy)obj[0];
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YWLCJTCXDY WHERE BH = ?");
		//查询参数赋值
		query.addParameter(Types.VARCHAR,ywlcjtcxdy.getBh());
		//执行SQL
		dao.executeSQL(query);
	}
	
	/**
	 * 根据附加程序编号删除附加程序定义
	 */
	public void deleteListener(String jtcxbh) throws PlatformException{
		//声明DAO对象
		JdbcDAO dao = new JdbcDAO();
		//声明SQL对象
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_YWLCJTCXDY WHERE JTCXBH = ?");
		//查询参数赋值
		query.addParameter(Types.VARCHAR,jtcxbh);
		//执行SQL
		dao.executeSQL(query);
	}


}
