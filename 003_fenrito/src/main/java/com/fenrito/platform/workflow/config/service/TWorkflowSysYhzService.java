/*
 * Runs insert, update, single-row select and delete on T_WORKFLOW_SYS_YHZ rows keyed by BH. Each
 * method takes the bean as obj[0] and binds its fields by position into a QueryHelper, which a new
 * JdbcDAO executes. insert assigns a random UUID when BH is blank and stamps both creator and
 * modifier columns. update rewrites the other stored fields and stamps only the modifier pair.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowSysYhz;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowSysYhzService extends BaseMaintService {
	/**
	 * A blank BH is replaced by a random UUID on the bean itself, so the caller sees the stored
	 * key.
	 */
	public void insert(Object... obj) throws PlatformException {
		TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
		StringBuffer sql = new StringBuffer();
		if(StringUtils.isEmpty(tmpTWorkflowSysYhz.getBh())){
			tmpTWorkflowSysYhz.setBh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_WORKFLOW_SYS_YHZ(BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ) VALUES(?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
	
			// Binding order must match the ten-column list. PXH goes in as Types.INTEGER, and each
			// timestamp as a new Date with Types.DATE.
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzmc());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzms());
	
			query.addParameter(Types.INTEGER, tmpTWorkflowSysYhz.getPxh());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getSfyx());
	
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBz());
	
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
	
			query.addParameter(Types.DATE, new Date());
	
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
	
			query.addParameter(Types.DATE, new Date());
	
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}
		
	/**
	 * CJR and CJSJ are not in the SET list and stay unchanged. XGR takes
	 * ActionHelper.getShareName() and XGSJ the current date.
	 */
	public void update(Object... obj) throws PlatformException {
		TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
		StringBuffer sql = new StringBuffer();
		
		sql.append("UPDATE T_WORKFLOW_SYS_YHZ SET YHZMC=?,YHZMS=?,PXH=?,SFYX=?,BZ=?,XGR=?,XGSJ=? WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzmc());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzms());
		
			query.addParameter(Types.INTEGER, tmpTWorkflowSysYhz.getPxh());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getSfyx());
		
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBz());
		
			query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		
			query.addParameter(Types.DATE, new Date());
		
			// BH is bound last because it fills the WHERE placeholder.
			query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
		
		JdbcDAO dao = new JdbcDAO();
		dao.executeSQL(query);
	}

	/**
	 * Looks up by the BH of obj[0]. When no row matches, the argument object comes back unchanged
	 * instead of null.
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ FROM T_WORKFLOW_SYS_YHZ WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
		query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
		JdbcDAO dao = new JdbcDAO();
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if (bean != null) {
			tmpTWorkflowSysYhz = (TWorkflowSysYhz) BeanUtils.convertDybeanToModel(bean,TWorkflowSysYhz.class);
		}
		return tmpTWorkflowSysYhz;
	}
	
	/**
	 * Deletes the row whose BH matches obj[0]; the bean's other fields are ignored.
	 */
	public void delete(Object... obj) throws PlatformException {

		TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
	
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_SYS_YHZ WHERE BH = ?");
		query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
		dao.executeSQL(query);
	}
}
