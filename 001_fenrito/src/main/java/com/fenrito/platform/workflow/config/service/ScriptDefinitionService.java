/*
 * Maintains rows of T_COMN_ZDYJBXX keyed by JBBH in the same pattern as the function definition
 * service, with insert, update, single-row read and delete overrides of BaseMaintService. Each
 * method casts its first argument to ScriptDefinition and binds its fields positionally into SQL
 * run by a new JdbcDAO. The audit columns CJR/XGR take the current operator name from
 * getActionHelper(), and CJSJ/XGSJ take the current time.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.ScriptDefinition;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 自定义脚本更新
 */
public class ScriptDefinitionService extends BaseMaintService{

	@Override
	public void insert(Object... obj) throws PlatformException {
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// An empty JBBH gets a random UUID written onto the caller's bean before binding, so the
		// generated key is visible to the caller afterwards.
		if (StringUtils.isEmpty(tmpScriptDefinition.getJbbh())) 
		{
			tmpScriptDefinition.setJbbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_COMN_ZDYJBXX(JBBH,YYLX,YYBH,JBZYY,JBNR,SFYX,BZ,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());

		// The eleven bindings follow the INSERT column list one for one; reordering either list
		// without the other stores values in the wrong columns.
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbbh());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getYylx());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getYybh());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbzyy());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbnr());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getSfyx());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getBz());
		// The current operator is recorded as both creator and modifier of the new row.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());

		dao.executeSQL(null,query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// Creation columns are excluded from the update so they stay as first inserted; the last
		// binding supplies JBBH for the WHERE clause.
		sql.append("UPDATE T_COMN_ZDYJBXX SET YYLX=?,YYBH=?,JBZYY=?,JBNR=?,SFYX=?,BZ=?,XGR=?,XGSJ=? ");
		sql.append("WHERE JBBH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());

		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getYylx());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getYybh());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbzyy());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbnr());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getSfyx());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getBz());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbbh());
		dao.executeSQL(null,query);
	}


	@Override
	public Object selected(Object... obj) throws PlatformException {
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  JBBH,YYLX,YYBH,JBZYY,JBNR,SFYX,BZ,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_COMN_ZDYJBXX ");
		sql.append("WHERE JBBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbbh());
		// A missing row leaves the argument bean as the result; a found row yields a new
		// ScriptDefinition built by BeanUtils.convertDybeanToModel, not the argument mutated.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null)
		{
			tmpScriptDefinition = BeanUtils.convertDybeanToModel(bean, ScriptDefinition.class);
		}
		return tmpScriptDefinition;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		ScriptDefinition tmpScriptDefinition = (ScriptDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Deletes by JBBH alone; a key with no matching row deletes nothing.
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_ZDYJBXX WHERE JBBH=? ");
		query.addParameter(Types.VARCHAR, tmpScriptDefinition.getJbbh());
		dao.executeSQL(null,query);
	}

}
