/*
 * Stores and reads rows of T_ADMIN_SOFT_MODULE through the BaseMaintService hooks. Each method
 * casts obj[0] to TAdminSoftModule, builds one parameterised statement and runs it on a new
 * JdbcDAO. Records are keyed by BH, which insert fills with a random UUID when it is empty.
 * update, selected and delete use BH in their WHERE clause. Creator and modifier names come from
 * ActionHelper.getShareName(), except the XGR written by insert, which is read from the bean.
 */
package com.fenrito.platform.config.xtgl.service;

import com.fenrito.platform.config.xtgl.bean.TAdminSoftModule;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 业务类
 */
public class TAdminSoftModuleService extends BaseMaintService {

	@Override
	public void insert(Object... obj) throws PlatformException {
		// Expects obj[0] to be a TAdminSoftModule; an empty argument list or another type throws
		// before any SQL runs.
		TAdminSoftModule tmpTAdminSoftModule = (TAdminSoftModule) obj[0];
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		//主键设置
		if(StringUtils.isEmpty(tmpTAdminSoftModule.getBh())){
			// The UUID set here is kept as BH, and a BH already present is used as given.
			tmpTAdminSoftModule.setBh(UUID.randomUUID().toString());
		} 
		sql.append("INSERT INTO T_ADMIN_SOFT_MODULE(BH,MKMC,MS,CJR,CJSJ,XGR,XGSJ) ");
		sql.append("VALUES(?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getBh());
		// MKMC is trimmed on insert, so getMkmc() must not be null here; update stores it without
		// trimming.
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getMkmc().trim());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getMs());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		// XGR comes from the bean on insert, while CJR here and XGR in update use the current
		// share name.
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getXgr());
		query.addParameter(Types.DATE,new Date());
		dao.executeSQL(null, query);	
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		TAdminSoftModule tmpTAdminSoftModule = (TAdminSoftModule) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are left untouched, and BH is bound last to match the WHERE placeholder.
		sql.append("UPDATE T_ADMIN_SOFT_MODULE SET MKMC=?,MS=?,XGR=?,XGSJ=? ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getMkmc());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getMs());
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getBh());
		dao.executeSQL(null, query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminSoftModule tmpTAdminSoftModule = (TAdminSoftModule) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,MKMC,MS,CJR,CJSJ,XGR,XGSJ ");
		sql.append("FROM T_ADMIN_SOFT_MODULE ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getBh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// With no matching row the argument is returned as passed; otherwise a new
		// TAdminSoftModule is built from the row's columns.
		if(bean!=null){
			tmpTAdminSoftModule=BeanUtils.convertDybeanToModel(bean, TAdminSoftModule.class);
		}
        return tmpTAdminSoftModule;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		// Deletes by BH alone, so only getBh() of obj[0] is used.
		TAdminSoftModule tmpTAdminSoftModule = (TAdminSoftModule) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_SOFT_MODULE WHERE BH = ?");
		query.addParameter(Types.VARCHAR,tmpTAdminSoftModule.getBh());		
		dao.executeSQL(null, query);
	}

	
}
