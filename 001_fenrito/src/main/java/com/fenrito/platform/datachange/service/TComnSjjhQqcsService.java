/*
 * Reads and writes rows of table T_COMN_SJJH_QQCS. Each method takes a TComnSjjhQqcs as its first
 * vararg and runs a parameterized statement through a new JdbcDAO. Reads and deletes use different
 * keys: selected matches on QQBH, while delete matches on XH.
 */
package com.fenrito.platform.datachange.service;

import com.fenrito.platform.datachange.bean.TComnSjjhQqcs;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TComnSjjhQqcsService extends BaseMaintService {
    public void insert(Object... obj) throws PlatformException {
        TComnSjjhQqcs tComnSjjhQqcs = (TComnSjjhQqcs)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // A blank XH is replaced with a random UUID string on the caller's own bean, so after
        // insert the caller can read back the key that was written.
        if (StringUtils.isEmpty(tComnSjjhQqcs.getXh())) tComnSjjhQqcs.setXh(UUID.randomUUID().toString());
        sql.append("INSERT INTO T_COMN_SJJH_QQCS(XH,QQBH,QQNR) ");
        sql.append("VALUES(?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        // The three values are bound in the same order as the column list XH, QQBH, QQNR, and that
        // order has to be kept if columns are added.
        query.addParameter(Types.VARCHAR,tComnSjjhQqcs.getXh());
        query.addParameter(Types.VARCHAR,tComnSjjhQqcs.getQqbh());
        query.addParameter(Types.VARCHAR,tComnSjjhQqcs.getQqnr());
        dao.executeSQL(query);
    }
    public Object selected(Object... obj) throws PlatformException {
        TComnSjjhQqcs tComnSjjhQqcs = (TComnSjjhQqcs)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  XH,QQBH,QQNR ");
        sql.append("FROM T_COMN_SJJH_QQCS ");
        sql.append("WHERE QQBH=? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,tComnSjjhQqcs.getQqbh());
        // If no row matches, bean is null, and the argument is returned with its QQNR left as it
        // was.
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
        if(bean != null && tComnSjjhQqcs != null){
            // Only QQNR is copied from the row, so XH on the returned object stays whatever the
            // caller passed in.
            tComnSjjhQqcs.setQqnr(BeanUtils.getString(bean, "QQNR"));
        }
        return tComnSjjhQqcs;
    }
    public void delete(Object... obj) throws PlatformException {
        TComnSjjhQqcs tComnSjjhQqcs = (TComnSjjhQqcs)obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_COMN_SJJH_QQCS WHERE XH=? ");
        // This deletes by XH, not by the QQBH that selected uses, so a bean filled only by
        // selected needs its XH set before it can be deleted.
        query.addParameter(Types.VARCHAR,tComnSjjhQqcs.getXh());
        dao.executeSQL(null, query);
    }
}
