/*
 * Maintains rows of T_COMN_ZDYHSXX keyed by HSBH, providing the insert, update, single-row read
 * and delete operations declared by BaseMaintService. Each method takes the FunctionDefinition
 * bean from its first argument and builds a parameterised statement whose placeholders are bound
 * in column order. It then runs the statement through a newly created JdbcDAO. The operator name
 * from getActionHelper() fills the audit columns, so the helper must be available before insert or
 * update runs.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.FunctionDefinition;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 函数定义更新
 */
public class FunctionDefinitionService extends BaseMaintService{

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only the first argument is read; an empty call fails with ArrayIndexOutOfBoundsException
		// and a bean of another type with ClassCastException.
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A blank key is replaced by a random UUID set back on the caller's bean, so the caller
		// can read the generated HSBH after insert; a key already present is used as given.
		if (StringUtils.isEmpty(tmpFunctionDefinition.getHsbh())) 
		{
			tmpFunctionDefinition.setHsbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_COMN_ZDYHSXX(HSBH,HSZYY,HSMC,ZZ,HSNR,SFYX,PXH,BZ,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());

		// Parameters bind by position, so this sequence must follow the twelve columns of the
		// INSERT exactly; a new column needs a matching entry at the same position in both lists.
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsbh());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHszyy());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsmc());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getZz());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsnr());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getSfyx());
		query.addParameter(Types.INTEGER, tmpFunctionDefinition.getPxh());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getBz());
		// Creator and last modifier both start as the current operator, each timestamp taken from
		// its own Date instance.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());

		dao.executeSQL(null,query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are not in the SET list, so an update keeps the original creator data; HSBH
		// is bound last because it fills the WHERE placeholder.
		sql.append("UPDATE T_COMN_ZDYHSXX SET HSZYY=?,HSMC=?,ZZ=?,HSNR=?,SFYX=?,PXH=?,BZ=?,XGR=?,XGSJ=? ");
		sql.append("WHERE HSBH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());

		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHszyy());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsmc());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getZz());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsnr());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getSfyx());
		query.addParameter(Types.INTEGER, tmpFunctionDefinition.getPxh());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getBz());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsbh());
		dao.executeSQL(null,query);
	}


	@Override
	public Object selected(Object... obj) throws PlatformException {
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  HSBH,HSZYY,HSMC,ZZ,HSNR,SFYX,PXH,BZ,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_COMN_ZDYHSXX ");
		sql.append("WHERE HSBH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsbh());
		// When no row matches, the bean passed in is returned unchanged; otherwise a new bean
		// mapped from the row is returned, so callers must use the return value.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null)
		{
			tmpFunctionDefinition = BeanUtils.convertDybeanToModel(bean, FunctionDefinition.class);
		}
		return tmpFunctionDefinition;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		FunctionDefinition tmpFunctionDefinition = (FunctionDefinition)obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_ZDYHSXX WHERE HSBH=? ");
		query.addParameter(Types.VARCHAR, tmpFunctionDefinition.getHsbh());
		dao.executeSQL(null,query);
	}

}
