/*
 * Stores, updates, reads and deletes rows of T_COMN_WRWSFBZ, keyed by ID, through the four
 * BaseMaintService hooks. Each hook casts obj[0] to TComnWrwsfbz and runs one parameterized
 * statement on a new JdbcDAO. Insert fills a blank ID with a random UUID, and both writes take the
 * user name and fallback ORGID from getActionHelper().
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnWrwsfbz;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;

import org.apache.commons.beanutils.BasicDynaBean;

public class TComnWrwsfbzService extends BaseMaintService {

    @Override
    public void insert(Object... obj) throws PlatformException {
        
        TComnWrwsfbz entity = (TComnWrwsfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // The generated ID is set back on the entity, so the caller learns the key of the inserted
        // row.
        if(StringUtils.isEmpty(entity.getId())) {
            entity.setId(java.util.UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_COMN_WRWSFBZ(ID,WRWLB,LBMC,SFJB,SFBZ,GFFL,ORGID,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
	    // The 11 parameters follow the column list, where ORGID comes before the audit columns,
	    // and SFBZ is the only one bound as NUMERIC.
	    query.addParameter(Types.VARCHAR,entity.getId());
	    query.addParameter(Types.VARCHAR,entity.getWrwlb());
	    query.addParameter(Types.VARCHAR,entity.getLbmc());
	    query.addParameter(Types.VARCHAR,entity.getSfjb());
	    query.addParameter(Types.NUMERIC,entity.getSfbz());
	    query.addParameter(Types.VARCHAR,entity.getGffl());
	    // A null or empty ORGID falls back to getActionHelper().getOrgId(); any other value is
	    // stored unchanged.
	    query.addParameter(Types.VARCHAR,StringUtils.isEmpty(entity.getOrgid()) ? getActionHelper().getOrgId() : entity.getOrgid());
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
        dao.executeSQL(null, query);
    }

    @Override
    public void update(Object... obj) throws PlatformException {
        
        TComnWrwsfbz entity = (TComnWrwsfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // CJR and CJSJ are not updated, so the creator and creation time from insert persist; XGR
        // and XGSJ are refreshed on each update.
        sql.append("UPDATE T_COMN_WRWSFBZ SET WRWLB=?,LBMC=?,SFJB=?,SFBZ=?,GFFL=?,ORGID=?,XGR=?,XGSJ=? ");
        sql.append("WHERE ID = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
	    query.addParameter(Types.VARCHAR,entity.getWrwlb());
	    query.addParameter(Types.VARCHAR,entity.getLbmc());
	    query.addParameter(Types.VARCHAR,entity.getSfjb());
	    query.addParameter(Types.NUMERIC,entity.getSfbz());
	    query.addParameter(Types.VARCHAR,entity.getGffl());
	    query.addParameter(Types.VARCHAR,StringUtils.isEmpty(entity.getOrgid()) ? getActionHelper().getOrgId() : entity.getOrgid());
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    // ID is the ninth and last parameter, matching the WHERE placeholder after the eight SET
	    // placeholders.
	    query.addParameter(Types.VARCHAR,entity.getId());
        dao.executeSQL(null, query);
    }

    @Override
    public Object selected(Object... obj) throws PlatformException {
        
        TComnWrwsfbz entity = (TComnWrwsfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ID,WRWLB,LBMC,SFJB,SFBZ,GFFL,ORGID,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_COMN_WRWSFBZ ");
        sql.append("WHERE ID = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
	    query.addParameter(Types.VARCHAR,entity.getId());
        // A missing row leaves entity as the argument itself, so the method never returns null for
        // a non-null input.
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        if(bean != null) {
            entity = BeanUtils.convertDybeanToModel(bean, TComnWrwsfbz.class);
        }
        return entity;
    }

    @Override
    public void delete(Object... obj) throws PlatformException {
        
        TComnWrwsfbz entity = (TComnWrwsfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        // Only rows whose ID equals the entity's ID are targeted; a null ID matches none.
        QueryHelper query = new QueryHelper("DELETE FROM T_COMN_WRWSFBZ WHERE ID = ?");
        query.addParameter(Types.VARCHAR,entity.getId());
        dao.executeSQL(null, query);
    }
}
