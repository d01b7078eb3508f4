/*
 * Maintains T_PORTAL_MBYLXGXB rows, each pairing an MBBH with an LXBH under a GXBH key, through
 * the BaseMaintService insert, update, selected and delete hooks. It adds a bulk delete by MBBH
 * and a lookup of every LXBH for one MBBH. Each method creates its own JdbcDAO and a QueryHelper
 * whose parameters follow placeholder order. Insert and update stamp audit columns from
 * getActionHelper().
 */
package com.fenrito.platform.system.portal.service;

import com.fenrito.platform.system.portal.bean.PortalRelation;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.DynaBean;

public class PortalRelationService extends BaseMaintService{


	@Override
	public void insert(Object... obj) throws PlatformException {
		// Only obj[0] is read, and it must be a PortalRelation.
		PortalRelation tmpPortalRelation=(PortalRelation) obj[0];
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		// A blank GXBH is filled with a random UUID on the caller's object, so the caller can read
		// the new key after insert.
		if(StringUtils.isEmpty(tmpPortalRelation.getGxbh())){
			tmpPortalRelation.setGxbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_PORTAL_MBYLXGXB(GXBH,MBBH,LXBH,CJR,CJSJ,XGR,XGSJ,ORGID) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?) ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getGxbh());
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getMbbh());
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getLxbh());
		// Columns run CJR, CJSJ, XGR, XGSJ here, so name and date parameters alternate; both pairs
		// get the current user and the current time.
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		// ORGID comes from the action context rather than the bean.
		query.addParameter(Types.VARCHAR, getActionHelper().getOrgId());
		dao.executeSQL(query);
	}

	@Override
	public void update(Object... obj) throws PlatformException {
		PortalRelation tmpPortalRelation=(PortalRelation) obj[0];
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		// Creator columns and ORGID are not rewritten; only MBBH, LXBH and the modifier pair
		// change.
		sql.append("UPDATE T_PORTAL_MBYLXGXB SET MBBH=?,LXBH=?,XGR=?,XGSJ=? ");
		sql.append("WHERE GXBH=?  ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getMbbh());
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getLxbh());
		query.addParameter(Types.VARCHAR, getActionHelper().getName());
		query.addParameter(Types.DATE, new Date());
		// GXBH is bound last because it fills the WHERE placeholder.
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getGxbh());
		dao.executeSQL(query);
	}

	@Override
	public Object selected(Object... obj) throws PlatformException {
		PortalRelation tmpPortalRelation=(PortalRelation) obj[0];
		JdbcDAO dao=new JdbcDAO();
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT  GXBH,MBBH,LXBH,CJR,CJSJ,XGR,XGSJ,ORGID ");
		sql.append("FROM T_PORTAL_MBYLXGXB ");
		sql.append("WHERE GXBH=? ");
		QueryHelper query=new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getGxbh());
		BasicDynaBean bean=(BasicDynaBean) dao.getSingleRow(null, query);
		// With no matching row the caller's own object is returned unchanged; otherwise a new
		// PortalRelation is built from the row.
		if(bean!=null){
			tmpPortalRelation=BeanUtils.convertDybeanToModel(bean, PortalRelation.class);
		}
		return tmpPortalRelation;
	}

	@Override
	public void delete(Object... obj) throws PlatformException {
		PortalRelation tmpPortalRelation=(PortalRelation) obj[0];
		JdbcDAO dao=new JdbcDAO();
		QueryHelper query=new QueryHelper("DELETE FROM T_PORTAL_MBYLXGXB WHERE GXBH=? ");
		query.addParameter(Types.VARCHAR, tmpPortalRelation.getGxbh());
		dao.executeSQL(query);
	}
	
	/**
	 * 删除
	 * @param mbbh
	 * @throws PlatformException
	 */
	public void deleteByMbbh(String mbbh) throws PlatformException{
		JdbcDAO dao=new JdbcDAO();
		// Removes every relation row for the MBBH, regardless of LXBH.
		QueryHelper query=new QueryHelper("DELETE FROM T_PORTAL_MBYLXGXB WHERE MBBH=? ");
		query.addParameter(Types.VARCHAR, mbbh);
		dao.executeSQL(query);
	}
	/**
	 * Returns the LXBH of each row with this MBBH, one array slot per row in query order; with no
	 * rows it returns null rather than an empty array, so callers must check for null.
	 */
	public String[] getSsfls(String mbbh) throws PlatformException{
		String[] args=null;
		JdbcDAO dao=new JdbcDAO();
		QueryHelper query=new QueryHelper("SELECT LXBH FROM T_PORTAL_MBYLXGXB WHERE MBBH=? ");
		query.addParameter(Types.VARCHAR, mbbh);
		@SuppressWarnings("unchecked")
		List<DynaBean> beans=dao.getListValue(null, query);
		if(!BeanUtils.emptyCollection(beans)){
			// The array is sized from the row count, so two rows for an MBBH give a two-element
			// array.
			args=new String[beans.size()];
			for (int i = 0; i < beans.size(); i++) {
				args[i]=BeanUtils.getString(beans.get(i), "LXBH");
			}
		}
		return args;
	}
}
