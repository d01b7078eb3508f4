/*
 * Maintains T_COMN_GGDMJ rows keyed by DMJBH through the BaseMaintService operations, taking the
 * record as obj[0] and binding its fields by position into a QueryHelper run by a JdbcDAO. Insert,
 * update and selected each run a single statement and pass no connection. Delete is the only
 * operation that touches two tables. It removes the matching T_COMN_GGDMZ rows, then the
 * T_COMN_GGDMJ row, on the connection from getTransactionCon, and commits only after both
 * statements have run.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnGgdmj;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TComnGgdmjService extends BaseMaintService{
	
	@Override
	public void insert(Object... obj) throws PlatformException {
		TComnGgdmj tmpTComnGgdmj = (TComnGgdmj)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A null or empty DMJBH is replaced by a random UUID written back onto the bean, so the
		// caller sees the generated key.
		if(StringUtils.isEmpty(tmpTComnGgdmj.getDmjbh())){
			tmpTComnGgdmj.setDmjbh(UUID.randomUUID().toString());
		}
		sql.append("INSERT INTO T_COMN_GGDMJ(DMJBH,DMJMC,LX,SXMK,CJR,CJSJ,XGR,XGSJ,SFYXZJXG,ORGID,PYJX) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getDmjbh());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getDmjmc());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getLx());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getSxmk());
		// CJR and XGR are both read from the bean; only the two timestamps are produced here, each
		// from its own new Date().
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getCjr());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getXgr());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getSfyxzjxg());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getOrgid());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getPyjx());
		dao.executeSQL(null, query);
	}

	
	@Override
	public void update(Object... obj) throws PlatformException {
		TComnGgdmj tmpTComnGgdmj = (TComnGgdmj)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// CJR and CJSJ are left out of the SET list, so creation data survives an update; DMJBH is
		// bound last to match the WHERE placeholder.
		sql.append("UPDATE T_COMN_GGDMJ SET DMJMC=?,LX=?,SXMK=?,XGR=?,XGSJ=?,SFYXZJXG=?,ORGID=?,PYJX=? ");
		sql.append("WHERE DMJBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getDmjmc());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getLx());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getSxmk());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getXgr());
		query.addParameter(Types.DATE,new Date());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getSfyxzjxg());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getOrgid());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getPyjx());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getDmjbh());
		dao.executeSQL(null,query);
	}

	
	@Override
	public Object selected(Object... obj) throws PlatformException {
		TComnGgdmj tmpTComnGgdmj = (TComnGgdmj)obj[0];
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT  DMJBH,DMJMC,LX,SXMK,CJR,CJSJ,XGR,XGSJ,SFYXZJXG,ORGID,PYJX ");
		sql.append("FROM T_COMN_GGDMJ ");
		sql.append("WHERE DMJBH = ? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getDmjbh());
		BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
		// If no row has this DMJBH, the argument is returned unchanged rather than null.
		if(bean!=null){
			tmpTComnGgdmj = BeanUtils.convertDybeanToModel(bean, TComnGgdmj.class);
		}
		return tmpTComnGgdmj;
	}

	
	@Override
	public void delete(Object... obj) throws PlatformException {
		TComnGgdmj tmpTComnGgdmj = (TComnGgdmj)obj[0];
		JdbcDAO dao = new JdbcDAO();
		Connection conn = getTransactionCon();
		try{
			// T_COMN_GGDMZ rows with this DMJBH are deleted first, on the same connection as the
			// T_COMN_GGDMJ delete, so both changes fall under one commit or rollback.
			QueryHelper query = new QueryHelper("DELETE FROM T_COMN_GGDMZ WHERE DMJBH = ?");
			query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getDmjbh());
			dao.executeSQL(conn, query);
			
			query = new QueryHelper("DELETE FROM T_COMN_GGDMJ WHERE DMJBH = ?");
			query.addParameter(Types.VARCHAR,tmpTComnGgdmj.getDmjbh());
			dao.executeSQL(conn, query);
			this.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			this.rollbackTransaction();
			throw new PlatformException(e);
		}finally{
			// The transaction connection is closed on both the success path and the failure path.
			this.closeTransactionConn();
		}
	}
}
