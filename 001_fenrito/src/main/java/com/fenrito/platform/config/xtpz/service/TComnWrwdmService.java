/*
 * Stores, updates, reads and deletes rows of T_COMN_WRWDM through the four BaseMaintService hooks.
 * Each hook takes the row entity as its first vararg, builds one parameterized statement with
 * QueryHelper and runs it on a new JdbcDAO, so no state carries over between calls. A row is
 * identified by the pair WRWLB and WRWDM, and update, selected and delete all match on both.
 * getActionHelper() supplies the audit values: the current user name for CJR and XGR, and the
 * organisation id whenever the entity's ORGID is empty.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnWrwdm;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;

import org.apache.commons.beanutils.BasicDynaBean;

public class TComnWrwdmService extends BaseMaintService {

    @Override
    public void insert(Object... obj) throws PlatformException {
        
        // obj[0] must be a TComnWrwdm: an empty argument list throws
        // ArrayIndexOutOfBoundsException, and any other type throws ClassCastException.
        TComnWrwdm entity = (TComnWrwdm) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // A blank WRWLB is replaced by a random UUID string set back on the entity, so after
        // insert returns the caller holds the key that was written.
        if(StringUtils.isEmpty(entity.getWrwlb())) {
            entity.setWrwlb(java.util.UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_COMN_WRWDM(WRWLB,WRWDM,WRWDW,WRW,WRWFL,JC,SFYX,PXM,CGFXR,BXFF,DLZ,DLZDW,CJR,CJSJ,XGR,XGSJ,ORGID,SFYNJC,SFXYFX,SFZJFX,WRWFZ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
	    // Parameters bind by position, so they follow the 21 columns listed above one for one; a
	    // new column needs a placeholder and a parameter at the same index.
	    query.addParameter(Types.VARCHAR,entity.getWrwlb());
	    query.addParameter(Types.VARCHAR,entity.getWrwdm());
	    query.addParameter(Types.VARCHAR,entity.getWrwdw());
	    query.addParameter(Types.VARCHAR,entity.getWrw());
	    query.addParameter(Types.VARCHAR,entity.getWrwfl());
	    query.addParameter(Types.VARCHAR,entity.getJc());
	    query.addParameter(Types.VARCHAR,entity.getSfyx());
	    query.addParameter(Types.VARCHAR,entity.getPxm());
	    query.addParameter(Types.VARCHAR,entity.getCgfxr());
	    query.addParameter(Types.VARCHAR,entity.getBxff());
	    query.addParameter(Types.NUMERIC,entity.getDlz());
	    query.addParameter(Types.VARCHAR,entity.getDlzdw());
	    // A new row starts with CJR and XGR both set to the current user and CJSJ and XGSJ set to
	    // the current time, each from its own new Date.
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    // An entity with a null or empty ORGID is stored under getActionHelper().getOrgId(); a
	    // non-empty ORGID is kept as given.
	    query.addParameter(Types.VARCHAR,StringUtils.isEmpty(entity.getOrgid()) ? getActionHelper().getOrgId() : entity.getOrgid());
	    query.addParameter(Types.VARCHAR,entity.getSfynjc());
	    query.addParameter(Types.VARCHAR,entity.getSfxyfx());
	    query.addParameter(Types.VARCHAR,entity.getSfzjfx());
	    query.addParameter(Types.VARCHAR,entity.getWrwfz());
        dao.executeSQL(null, query);
    }

    @Override
    public void update(Object... obj) throws PlatformException {
        
        TComnWrwdm entity = (TComnWrwdm) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // CJR and CJSJ are absent from the SET list, so the creator and creation time written by
        // insert survive every update.
        sql.append("UPDATE T_COMN_WRWDM SET WRWDM=?,WRWDW=?,WRW=?,WRWFL=?,JC=?,SFYX=?,PXM=?,CGFXR=?,BXFF=?,DLZ=?,DLZDW=?,XGR=?,XGSJ=?,ORGID=?,SFYNJC=?,SFXYFX=?,SFZJFX=?,WRWFZ=? ");
        sql.append("WHERE WRWLB = ? AND WRWDM = ?");
        QueryHelper query = new QueryHelper(sql.toString());
	    // WRWDM is bound here and again in the WHERE clause with the same value, so an update can
	    // never move a row to another WRWDM; 20 parameters in all.
	    query.addParameter(Types.VARCHAR,entity.getWrwdm());
	    query.addParameter(Types.VARCHAR,entity.getWrwdw());
	    query.addParameter(Types.VARCHAR,entity.getWrw());
	    query.addParameter(Types.VARCHAR,entity.getWrwfl());
	    query.addParameter(Types.VARCHAR,entity.getJc());
	    query.addParameter(Types.VARCHAR,entity.getSfyx());
	    query.addParameter(Types.VARCHAR,entity.getPxm());
	    query.addParameter(Types.VARCHAR,entity.getCgfxr());
	    query.addParameter(Types.VARCHAR,entity.getBxff());
	    query.addParameter(Types.NUMERIC,entity.getDlz());
	    query.addParameter(Types.VARCHAR,entity.getDlzdw());
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    query.addParameter(Types.VARCHAR,StringUtils.isEmpty(entity.getOrgid()) ? getActionHelper().getOrgId() : entity.getOrgid());
	    query.addParameter(Types.VARCHAR,entity.getSfynjc());
	    query.addParameter(Types.VARCHAR,entity.getSfxyfx());
	    query.addParameter(Types.VARCHAR,entity.getSfzjfx());
	    query.addParameter(Types.VARCHAR,entity.getWrwfz());
	    // The two key values come last because the WHERE placeholders follow all 18 SET
	    // placeholders.
	    query.addParameter(Types.VARCHAR,entity.getWrwlb());
	    query.addParameter(Types.VARCHAR,entity.getWrwdm());
        dao.executeSQL(null, query);
    }

    @Override
    public Object selected(Object... obj) throws PlatformException {
        
        TComnWrwdm entity = (TComnWrwdm) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  WRWLB,WRWDM,WRWDW,WRW,WRWFL,JC,SFYX,PXM,CGFXR,BXFF,DLZ,DLZDW,CJR,CJSJ,XGR,XGSJ,ORGID,SFYNJC,SFXYFX,SFZJFX,WRWFZ ");
        sql.append("FROM T_COMN_WRWDM ");
        sql.append("WHERE WRWLB = ? AND WRWDM = ?");
        QueryHelper query = new QueryHelper(sql.toString());
	    query.addParameter(Types.VARCHAR,entity.getWrwlb());
	    query.addParameter(Types.VARCHAR,entity.getWrwdm());
        // When no row matches, getSingleRow yields null and the caller's own entity is returned
        // unchanged, so callers cannot detect a missing row by checking for a null result.
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        if(bean != null) {
            entity = BeanUtils.convertDybeanToModel(bean, TComnWrwdm.class);
        }
        return entity;
    }

    @Override
    public void delete(Object... obj) throws PlatformException {
        
        TComnWrwdm entity = (TComnWrwdm) obj[0];
        JdbcDAO dao = new JdbcDAO();
        // Only the row with both the given WRWLB and WRWDM is targeted; if either is null, the
        // equality test matches nothing.
        QueryHelper query = new QueryHelper("DELETE FROM T_COMN_WRWDM WHERE WRWLB = ? AND WRWDM = ?");
        query.addParameter(Types.VARCHAR,entity.getWrwlb());
        query.addParameter(Types.VARCHAR,entity.getWrwdm());
        dao.executeSQL(null, query);
    }
}
