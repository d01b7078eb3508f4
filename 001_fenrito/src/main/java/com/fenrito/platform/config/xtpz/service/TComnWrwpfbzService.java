/*
 * Stores, updates, reads and deletes rows of T_COMN_WRWPFBZ with the same four BaseMaintService
 * hooks, each reading the entity from the first vararg and running one parameterized statement on
 * a new JdbcDAO. Rows are keyed by XH alone, which insert fills with a random UUID when it is
 * blank. WRWDM, WRWLB and WRWDM2 are plain columns here, so update can change them. The creator,
 * modifier, timestamps and fallback ORGID come from getActionHelper().
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnWrwpfbz;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;

import org.apache.commons.beanutils.BasicDynaBean;

public class TComnWrwpfbzService extends BaseMaintService {

    @Override
    public void insert(Object... obj) throws PlatformException {
        
        // obj[0] must be a TComnWrwpfbz; anything else fails with ClassCastException before any
        // SQL runs.
        TComnWrwpfbz entity = (TComnWrwpfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // The generated XH is set back on the entity, so the caller can use it to select or delete
        // the new row.
        if(StringUtils.isEmpty(entity.getXh())) {
            entity.setXh(java.util.UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_COMN_WRWPFBZ(WRWDM,BZLX,HY,SD,QYSX,BZZ1,BZZ2,BZZ3,BZ,WRWDM2,WRWLB,CJR,CJSJ,XGR,XGSJ,ORGID,XH) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
	    // Parameters bind by position against the 17 columns above, ending with XH even though it
	    // is the key.
	    query.addParameter(Types.VARCHAR,entity.getWrwdm());
	    query.addParameter(Types.VARCHAR,entity.getBzlx());
	    query.addParameter(Types.VARCHAR,entity.getHy());
	    query.addParameter(Types.VARCHAR,entity.getSd());
	    query.addParameter(Types.VARCHAR,entity.getQysx());
	    query.addParameter(Types.VARCHAR,entity.getBzz1());
	    query.addParameter(Types.VARCHAR,entity.getBzz2());
	    query.addParameter(Types.VARCHAR,entity.getBzz3());
	    query.addParameter(Types.VARCHAR,entity.getBz());
	    query.addParameter(Types.VARCHAR,entity.getWrwdm2());
	    query.addParameter(Types.VARCHAR,entity.getWrwlb());
	    // CJR and XGR both get the current user name, and CJSJ and XGSJ the current time.
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    // For example, an empty ORGID becomes getActionHelper().getOrgId(), while "A1" stays "A1".
	    query.addParameter(Types.VARCHAR,StringUtils.isEmpty(entity.getOrgid()) ? getActionHelper().getOrgId() : entity.getOrgid());
	    query.addParameter(Types.VARCHAR,entity.getXh());
        dao.executeSQL(null, query);
    }

    @Override
    public void update(Object... obj) throws PlatformException {
        
        TComnWrwpfbz entity = (TComnWrwpfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // WRWDM and WRWLB are in the SET list because only XH locates the row; CJR and CJSJ are
        // left out, so creation data is kept.
        sql.append("UPDATE T_COMN_WRWPFBZ SET WRWDM=?,BZLX=?,HY=?,SD=?,QYSX=?,BZZ1=?,BZZ2=?,BZZ3=?,BZ=?,WRWDM2=?,WRWLB=?,XGR=?,XGSJ=?,ORGID=? ");
        sql.append("WHERE XH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
	    query.addParameter(Types.VARCHAR,entity.getWrwdm());
	    query.addParameter(Types.VARCHAR,entity.getBzlx());
	    query.addParameter(Types.VARCHAR,entity.getHy());
	    query.addParameter(Types.VARCHAR,entity.getSd());
	    query.addParameter(Types.VARCHAR,entity.getQysx());
	    query.addParameter(Types.VARCHAR,entity.getBzz1());
	    query.addParameter(Types.VARCHAR,entity.getBzz2());
	    query.addParameter(Types.VARCHAR,entity.getBzz3());
	    query.addParameter(Types.VARCHAR,entity.getBz());
	    query.addParameter(Types.VARCHAR,entity.getWrwdm2());
	    query.addParameter(Types.VARCHAR,entity.getWrwlb());
	    query.addParameter(Types.VARCHAR,getActionHelper().getName());
	    query.addParameter(Types.DATE,new Date());
	    query.addParameter(Types.VARCHAR,StringUtils.isEmpty(entity.getOrgid()) ? getActionHelper().getOrgId() : entity.getOrgid());
	    // XH binds last, to the single WHERE placeholder after the 14 SET placeholders.
	    query.addParameter(Types.VARCHAR,entity.getXh());
        dao.executeSQL(null, query);
    }

    @Override
    public Object selected(Object... obj) throws PlatformException {
        
        TComnWrwpfbz entity = (TComnWrwpfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  WRWDM,BZLX,HY,SD,QYSX,BZZ1,BZZ2,BZZ3,BZ,WRWDM2,WRWLB,CJR,CJSJ,XGR,XGSJ,ORGID,XH ");
        sql.append("FROM T_COMN_WRWPFBZ ");
        sql.append("WHERE XH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
	    query.addParameter(Types.VARCHAR,entity.getXh());
        // If no row has this XH, the passed-in entity is returned as it came in, not null.
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        if(bean != null) {
            entity = BeanUtils.convertDybeanToModel(bean, TComnWrwpfbz.class);
        }
        return entity;
    }

    @Override
    public void delete(Object... obj) throws PlatformException {
        
        TComnWrwpfbz entity = (TComnWrwpfbz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        // At most the row with this XH is targeted; a null XH matches nothing.
        QueryHelper query = new QueryHelper("DELETE FROM T_COMN_WRWPFBZ WHERE XH = ?");
        query.addParameter(Types.VARCHAR,entity.getXh());
        dao.executeSQL(null, query);
    }
}
