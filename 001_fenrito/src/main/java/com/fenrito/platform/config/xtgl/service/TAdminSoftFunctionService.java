/*
 * Stores and reads rows of T_ADMIN_SOFT_FUNCTION through the BaseMaintService hooks. Each method
 * casts obj[0] to TAdminSoftFunction, builds one parameterised statement and runs it on a new
 * JdbcDAO. insert and init both take the record number BH from IDGenerator for the current shared
 * org id. update, selected and delete find the row by that BH. The creator name in insert and the
 * modifier name in update come from ActionHelper.getShareName(), and the timestamps come from the
 * current time.
 */
package com.fenrito.platform.config.xtgl.service;

import com.fenrito.platform.config.xtgl.bean.TAdminSoftFunction;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 业务类
 */
public class TAdminSoftFunctionService extends BaseMaintService {

	/**
	 * Expects obj[0] to be a TAdminSoftFunction: an empty argument list throws
	 * ArrayIndexOutOfBoundsException and another type throws ClassCastException.
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TAdminSoftFunction tmpTAdminSoftFunction = (TAdminSoftFunction) obj[0];
		
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		//主键设置
		if(StringUtils.isEmpty(tmpTAdminSoftFunction.getBh())){
			// A random UUID fills an empty BH first, but the IDGenerator value set below replaces
			// it in every case, so the stored BH always comes from the generator.
			tmpTAdminSoftFunction.setBh(UUID.randomUUID().toString());
		} 
		// 生成编号
		IDGenerator idg = IDGenerator.getInstance();
		// Passes the shared org id, the fixed key string and true; init calls the same generator
		// with the same key but false.
		String bh = idg.generate(ActionHelper.getShareOrgId(),
				"\u7cfb\u7edf\u529f\u80fd\u7f16\u53f7", true);
		tmpTAdminSoftFunction.setBh(bh);
		sql.append("INSERT INTO T_ADMIN_SOFT_FUNCTION(BH,SSXT,SSMK,GNMC,GNDZ,GNMS,BZ,KFR,KFSJ,CJR,CJSJ,XGR,XGSJ,SFWC) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Parameters are bound by position, so this order must follow the column list above, from
		// BH first to SFWC fourteenth.
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getBh());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getSsxt());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getSsmk());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getGnmc());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getGndz());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getGnms());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getBz());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getKfr());
		query.addParameter(Types.DATE,tmpTAdminSoftFunction.getKfsj());
		// CJR comes from the current share name, not the bean, while XGR two places later is read
		// from the bean; CJSJ and XGSJ each get the current time.
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getXgr());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getSfwc());
		dao.executeSQL(null, query);	
	}

	/**
	 * Overwrites every column except BH, CJR and CJSJ, so the creator and creation time written by
	 * insert are kept; BH is bound last because it feeds the WHERE clause.
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TAdminSoftFunction tmpTAdminSoftFunction = (TAdminSoftFunction) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE T_ADMIN_SOFT_FUNCTION SET SSXT=?,SSMK=?,GNMC=?,GNDZ=?,GNMS=?,BZ=?,KFR=?,KFSJ=?,XGR=?,XGSJ=?,SFWC=? ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getSsxt());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getSsmk());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getGnmc());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getGndz());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getGnms());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getBz());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getKfr());
		query.addParameter(Types.DATE,tmpTAdminSoftFunction.getKfsj());
		// XGR is always the current share name here, whatever the bean's getXgr() holds.
		query.addParameter(Types.VARCHAR,ActionHelper.getShareName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getSfwc());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getBh());
		dao.executeSQL(null, query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		TAdminSoftFunction tmpTAdminSoftFunction = (TAdminSoftFunction) obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  BH,SSXT,SSMK,GNMC,GNDZ,GNMS,BZ,KFR,KFSJ,CJR,CJSJ,XGR,XGSJ,SFWC ");
		sql.append("FROM T_ADMIN_SOFT_FUNCTION ");
		sql.append("WHERE BH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getBh());
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		// With no matching row the caller's own object comes back unchanged, so a miss is not
		// signalled by null.
		if(bean!=null){
			// When a row exists, a new TAdminSoftFunction built from its columns is returned
			// instead of the argument.
			tmpTAdminSoftFunction=BeanUtils.convertDybeanToModel(bean, TAdminSoftFunction.class);
		}
        return tmpTAdminSoftFunction;
	}
	
	@Override
	public void delete(Object... obj) throws PlatformException {
		// Deletes by BH alone, so only getBh() of obj[0] matters here.
		TAdminSoftFunction tmpTAdminSoftFunction = (TAdminSoftFunction) obj[0];
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper("DELETE FROM T_ADMIN_SOFT_FUNCTION WHERE BH = ?");
		query.addParameter(Types.VARCHAR,tmpTAdminSoftFunction.getBh());		
		dao.executeSQL(null, query);
	}

	/**
	 * With no argument it creates an empty TAdminSoftFunction, otherwise it fills obj[0]; either
	 * way it sets BH from IDGenerator with the flag false and returns that same object.
	 */
	public TAdminSoftFunction init(Object... obj) throws PlatformException {
		TAdminSoftFunction tmpTAdminSoftFunction = null;
         if (obj.length == 0) {
                 tmpTAdminSoftFunction = new TAdminSoftFunction();
         } else {
        	 tmpTAdminSoftFunction = (TAdminSoftFunction) obj[0];
		}
         // 生成编号
 		IDGenerator idg = IDGenerator.getInstance();
 		String bh = idg.generate(ActionHelper.getShareOrgId(),
 				"\u7cfb\u7edf\u529f\u80fd\u7f16\u53f7", false);
 		tmpTAdminSoftFunction.setBh(bh);
         return tmpTAdminSoftFunction;

	}
}
