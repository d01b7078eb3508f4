/*
 * Maintains T_COMN_SJJH_PROPERTIES rows the same way as the other maintenance services: insert,
 * update, selected and delete each take the entity from obj[0], build one parameterised statement
 * and run it on a new JdbcDAO, matching rows on XH. CJR, XGR and ORGID come from getActionHelper()
 * rather than from the entity, so these instance methods depend on the base class supplying an
 * action helper. Two static queries, selectedByTname and selectedAll, return only rows whose SFYX
 * is '1', converted to TComnSjjhProperties objects, and need no instance.
 */
package com.fenrito.platform.datachange.service;

import com.fenrito.platform.datachange.bean.TComnSjjhProperties;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class TComnSjjhPropertiesService extends BaseMaintService {
	/**
	 * 新增
	 * @param obj -T_COMN_SJJH_PROPERTIES实体对象
	 * @throws PlatformException
	 */
	@Override
	public void insert(Object... obj) throws PlatformException {
		TComnSjjhProperties tmpTComnSjjhProperties = (TComnSjjhProperties)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer  sql = null;
		// An empty XH is replaced by a random UUID that stays on the caller's object, so the
		// caller can read back the key just stored.
		if(StringUtils.isEmpty(tmpTComnSjjhProperties.getXh())){
			tmpTComnSjjhProperties.setXh(UUID.randomUUID().toString());
		}
		sql = new StringBuffer();
		sql.append("INSERT INTO T_COMN_SJJH_PROPERTIES(XH,TXH,TNAME,FNAME,FTYPE,FLENGTH,FJD,SFBT,DEFVALUE,JYFS,TSGZ,FMSXX,SFSYWTJ,SFYX,CJR,CJSJ,XGR,XGSJ,ORGID,BZ) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		// Twenty placeholders are bound in the exact order of the column list, so adding or moving
		// a column means changing both together.
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getXh());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getTxh());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getTname());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getFname());
		// FTYPE, FLENGTH and FJD are bound as INTEGER, while the other entity fields are bound as
		// VARCHAR.
		query.addParameter(Types.INTEGER, tmpTComnSjjhProperties.getFtype());
		query.addParameter(Types.INTEGER, tmpTComnSjjhProperties.getFlength());
		query.addParameter(Types.INTEGER, tmpTComnSjjhProperties.getFjd());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getSfbt());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getDefvalue());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getJyfs());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getTsgz());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getFmsxx());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getSfsywtj());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getSfyx());
		// CJR and XGR both take getActionHelper().getName() and ORGID takes getOrgId(), so those
		// three entity fields are ignored on insert; CJSJ and XGSJ are set to the current time.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, this.getActionHelper().getOrgId());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getBz());
		dao.executeSQL(null, query);
	}
	/**
	 * 修改
	 * @param obj -T_COMN_SJJH_PROPERTIES实体对象
	 * @throws PlatformException
	 */
	@Override
	public void update(Object... obj) throws PlatformException {
		TComnSjjhProperties tmpTComnSjjhProperties = (TComnSjjhProperties)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer  sql = null;
		sql = new StringBuffer();
		// TXH, CJR, CJSJ and ORGID are left out of the SET list, so a row's TXH and creation data
		// survive every update.
		sql.append("UPDATE T_COMN_SJJH_PROPERTIES SET TNAME=?,FNAME=?,FTYPE=?,FLENGTH=?,FJD=?,SFBT=?,DEFVALUE=?,JYFS=?,TSGZ=?,FMSXX=?,SFSYWTJ=?,SFYX=?,XGR=?,XGSJ=?,BZ=? ");
		sql.append("WHERE XH=?  ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getTname());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getFname());
		query.addParameter(Types.INTEGER, tmpTComnSjjhProperties.getFtype());
		query.addParameter(Types.INTEGER, tmpTComnSjjhProperties.getFlength());
		query.addParameter(Types.INTEGER, tmpTComnSjjhProperties.getFjd());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getSfbt());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getDefvalue());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getJyfs());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getTsgz());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getFmsxx());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getSfsywtj());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getSfyx());
		// XGR again comes from the action helper rather than the entity, XGSJ is set to now, and
		// XH fills the WHERE placeholder last.
		query.addParameter(Types.VARCHAR, this.getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getBz());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getXh());
		dao.executeSQL(null, query);
	}

	/**
	 *通过主键查找该表
	 * @param obj -T_COMN_SJJH_PROPERTIES 实体对象
	 * @throws PlatformException
	 */
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TComnSjjhProperties tmpTComnSjjhProperties = (TComnSjjhProperties)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// TXH is not in this select list, so it cannot be read back from the row here.
		sql.append("SELECT  XH,TNAME,FNAME,FTYPE,FLENGTH,FJD,SFBT,DEFVALUE,JYFS,TSGZ,FMSXX,SFSYWTJ,SFYX,CJR,CJSJ,XGR,XGSJ,ORGID,BZ ");
		sql.append("FROM T_COMN_SJJH_PROPERTIES ");
		sql.append("WHERE XH=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getXh());
		// With no matching row the caller's own object is returned as is, not null; with a match,
		// a new TComnSjjhProperties converted from the row is returned.
		BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
		if(bean!=null)
			tmpTComnSjjhProperties = BeanUtils.convertDybeanToModel(bean, TComnSjjhProperties.class);
		return tmpTComnSjjhProperties;
	}
	
	/**
	 *通过主键删除表数据
	 * @param obj -T_COMN_SJJH_PROPERTIES 实体数据
	 * @throws PlatformException
	 */
	@Override
	public void delete(Object... obj) throws PlatformException {
		TComnSjjhProperties tmpTComnSjjhProperties = (TComnSjjhProperties)obj[0];
		JdbcDAO dao = new JdbcDAO();
		// Removes the row by XH alone; the entity's other fields are not consulted.
		String sql = "DELETE FROM T_COMN_SJJH_PROPERTIES WHERE XH=? ";
		QueryHelper query = new QueryHelper(sql);
		query.addParameter(Types.VARCHAR, tmpTComnSjjhProperties.getXh());
		dao.executeSQL(null, query);
	}
	
	/**
	 * 根据表名查询该表的有效字段定义
	 * @param tName-表名称
	 */
	public static List<TComnSjjhProperties> selectedByTname(String tName){
		
		// Results collect here in the order the database returns them, since the query has no
		// ORDER BY.
		List<TComnSjjhProperties> tComnSjjhProperties = new ArrayList<TComnSjjhProperties>();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer  sql = null;
		sql = new StringBuffer();
		sql.append("SELECT  XH,TNAME,FNAME,FTYPE,FLENGTH,FJD,SFBT,DEFVALUE,JYFS,TSGZ,FMSXX,SFSYWTJ,SFYX,CJR,CJSJ,XGR,XGSJ,ORGID,BZ ");
		sql.append("FROM T_COMN_SJJH_PROPERTIES ");
		// Only rows whose SFYX is the string '1' and whose TNAME matches exactly are returned, and
		// as in selected, TXH is not fetched.
		sql.append("WHERE SFYX = '1' AND TNAME=? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tName);
		List<DynaBean> beans = dao.getListValue(null, query);
		for ( DynaBean bean : beans) {
			// Null entries in the DAO result are skipped instead of being converted.
			if(bean!=null){
				tComnSjjhProperties.add(BeanUtils.convertDybeanToModel(bean, TComnSjjhProperties.class));
			}
		}
		return tComnSjjhProperties;
		
	}
	
	/**
	 * Loads every row with SFYX = '1' for all tables, with no TNAME filter and no ORDER BY, so
	 * callers that need the fields grouped by table must group them themselves.
	 */
	public static List<TComnSjjhProperties> selectedAll(){
		List<TComnSjjhProperties> tComnSjjhProperties = new ArrayList<TComnSjjhProperties>();
		JdbcDAO dao = new JdbcDAO();
		StringBuffer  sql = null;
		sql = new StringBuffer();
		sql.append("SELECT  XH,TNAME,FNAME,FTYPE,FLENGTH,FJD,SFBT,DEFVALUE,JYFS,TSGZ,FMSXX,SFSYWTJ,SFYX,CJR,CJSJ,XGR,XGSJ,ORGID,BZ ");
		sql.append("FROM T_COMN_SJJH_PROPERTIES WHERE SFYX = '1' ");
		QueryHelper query = new QueryHelper(sql.toString());
		List<DynaBean> beans = dao.getListValue(null, query);
		// Each non-null row is converted the same way as in selectedByTname, so TXH is not filled
		// here either.
		for ( DynaBean bean : beans) {
			if(bean!=null){
				tComnSjjhProperties.add(BeanUtils.convertDybeanToModel(bean, TComnSjjhProperties.class));
			}
		}
		return tComnSjjhProperties;
		
	}
	
}
