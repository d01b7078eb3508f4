/*
 * Maintains T_COMN_HYLX rows, which are identified by HYLXDM alone. Each method reads its fields
 * from a TComnHylx passed as the first vararg and binds them positionally for a fresh JdbcDAO.
 * Creator and modifier names are taken from getActionHelper().getName() rather than from the bean.
 * An empty ORGID falls back to getActionHelper().getOrgId() on both insert and update. None of the
 * writes here calls a reload routine afterwards.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnHylx;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TComnHylxService extends BaseMaintService{
	
	@Override
	public void insert(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnHylx实体bean
		TComnHylx tmpTComnHylx = (TComnHylx)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		//如果tmpTComnHylx的HYLXDM为空,将tmpTComnHylx的HYLXDM设置为UUID
		if(StringUtils.isEmpty(tmpTComnHylx.getHylxdm()))
			tmpTComnHylx.setHylxdm(UUID.randomUUID().toString());

		// 拼接SQL字符串
		sql.append("INSERT INTO T_COMN_HYLX(HYLXDM,HYLX,PXM,HYML,HYJB,DMXZ,HYDMXZ,HYMS,ZDHYFL,ZDHYMC,CJR,CJSJ,XGR,XGSJ,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHylxdm());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHylx());
		// PXM binds as NUMERIC here and in update, and its position must match the third column in
		// the list above.
		query.addParameter(Types.NUMERIC,tmpTComnHylx.getPxm());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHyml());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHyjb());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getDmxz());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHydmxz());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHyms());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getZdhyfl());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getZdhymc());
		// CJR and XGR both take the name from getActionHelper(), so any CJR or XGR set on the bean
		// is ignored. The two dates are separate new Date() calls.
		query.addParameter(Types.VARCHAR,getActionHelper().getName());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,getActionHelper().getName());
		query.addParameter(Types.DATE,new Date());
		// A null or empty ORGID on the bean becomes getActionHelper().getOrgId(); a non-empty one
		// is stored as given.
		query.addParameter(Types.VARCHAR, StringUtils.isEmpty(tmpTComnHylx.getOrgid()) ? getActionHelper().getOrgId() : tmpTComnHylx.getOrgid());

		// 执行SQL
		dao.executeSQL(null,query);
	}
	
	@Override
	public void update(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnHylx实体bean
		TComnHylx tmpTComnHylx = (TComnHylx)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// 拼接SQL字符串
		sql.append("UPDATE T_COMN_HYLX SET HYLX=?,PXM=?,HYML=?,HYJB=?,DMXZ=?,HYDMXZ=?,HYMS=?,ZDHYFL=?,ZDHYMC=?,XGR=?,XGSJ=?,ORGID=? ");
		// Only HYLXDM identifies the row, so update can change ORGID. CJR and CJSJ are not in the
		// SET list and keep their inserted values.
		sql.append("WHERE HYLXDM = ? ");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHylx());
		query.addParameter(Types.NUMERIC,tmpTComnHylx.getPxm());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHyml());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHyjb());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getDmxz());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHydmxz());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHyms());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getZdhyfl());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getZdhymc());
		query.addParameter(Types.VARCHAR,getActionHelper().getName());
		query.addParameter(Types.DATE,new Date());
		// This uses the same fallback as insert: an empty ORGID on the bean replaces the stored
		// ORGID with getActionHelper().getOrgId() rather than leaving it as it was.
		query.addParameter(Types.VARCHAR, StringUtils.isEmpty(tmpTComnHylx.getOrgid()) ? getActionHelper().getOrgId() : tmpTComnHylx.getOrgid());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHylxdm());
		// 执行SQL
		dao.executeSQL(null,query);
	}
	
	@Override
	public Object selected(Object ...obj) throws PlatformException{
		//将Object对象obj转换为TComnHylx实体bean
		TComnHylx tmpTComnHylx = (TComnHylx)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// 拼接SQL字符串
		sql.append("SELECT  HYLXDM,HYLX,PXM,HYML,HYJB,DMXZ,HYDMXZ,HYMS,ZDHYFL,ZDHYMC,CJR,CJSJ,XGR,XGSJ,ORGID ");
		sql.append("FROM T_COMN_HYLX ");
		sql.append("WHERE HYLXDM = ? ");
		// 创建SQL参数
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHylxdm());
		// 执行SQL
		BasicDynaBean bean=(BasicDynaBean)dao.getSingleRow(null,query);
		// With no matching row, the original bean comes back unchanged, not null.
		if(bean!=null){
			tmpTComnHylx = BeanUtils.convertDybeanToModel(bean, TComnHylx.class);
		}
		return tmpTComnHylx;
	}
	
	
	@Override
	public void delete(Object ...obj) throws PlatformException{
		
		//将Object对象obj转换为TComnHylx实体bean
		TComnHylx tmpTComnHylx = (TComnHylx)obj[0];
		//创建 JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		// 创建SQL参数
		QueryHelper query = new QueryHelper("DELETE FROM T_COMN_HYLX WHERE HYLXDM = ?");
		// Deletes by HYLXDM alone, so one key removes the row whatever its ORGID.
		query.addParameter(Types.VARCHAR,tmpTComnHylx.getHylxdm());
		// 执行SQL
		dao.executeSQL(null,query);
	}
	
}
