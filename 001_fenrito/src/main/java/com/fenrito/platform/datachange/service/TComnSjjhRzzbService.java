/*
 * Maintains rows of T_COMN_SJJH_RZZB, each identified by ZXH. insert creates the key when it is
 * blank and stamps both CJSJ and XGSJ with the current time, whatever the bean holds. update
 * rewrites the descriptive columns and refreshes XGSJ. selected builds a new bean from the
 * matching row. delete removes the row by the same key.
 */
package com.fenrito.platform.datachange.service;

import com.fenrito.platform.datachange.bean.TComnSjjhRzzb;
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

public class TComnSjjhRzzbService extends BaseMaintService {
    public void insert(Object... obj) throws PlatformException {
        TComnSjjhRzzb tComnSjjhRzzb = (TComnSjjhRzzb)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // An empty ZXH gets a random UUID, which is written back onto the caller's bean before the
        // row is inserted.
        if (StringUtils.isEmpty(tComnSjjhRzzb.getZxh())) tComnSjjhRzzb.setZxh(UUID.randomUUID().toString());
        sql.append("INSERT INTO T_COMN_SJJH_RZZB(ZXH,XH,CZJG,RZLX,MSXX,XTLX,CJR,CJSJ,XGR,XGSJ,YWBMC,ORGID,BZ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        // Thirteen values are bound in the exact order of the column list; a column added to the
        // SQL needs its parameter added at the same position.
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getZxh());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getXh());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getCzjg());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getRzlx());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getMsxx());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getXtlx());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getCjr());
        // CJSJ and XGSJ come from new Date() rather than from the bean, so both timestamps of a
        // new row are the insert time.
        query.addParameter(Types.DATE,new Date());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getXgr());
        query.addParameter(Types.DATE,new Date());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getYwbmc());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getOrgid());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getBz());
        dao.executeSQL(null, query);
    }
    public void update(Object... obj) throws PlatformException {
        TComnSjjhRzzb tComnSjjhRzzb = (TComnSjjhRzzb)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // ZXH, CJR, CJSJ and ORGID are not in the SET list, so update never changes the key, the
        // creator, the creation time or the organisation.
        sql.append("UPDATE T_COMN_SJJH_RZZB SET XH=?,CZJG=?,RZLX=?,MSXX=?,XTLX=?,XGR=?,XGSJ=?,YWBMC=?,BZ=? ");
        sql.append("WHERE ZXH=?  ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getXh());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getCzjg());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getRzlx());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getMsxx());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getXtlx());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getXgr());
        // XGSJ is reset to the current time on every update, whatever the bean carries.
        query.addParameter(Types.DATE,new Date());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getYwbmc());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getBz());
        // ZXH is bound last because it fills the WHERE placeholder that follows the nine SET
        // values.
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getZxh());
        dao.executeSQL(null, query);
    }
    public Object selected(Object... obj) throws PlatformException {
        TComnSjjhRzzb tComnSjjhRzzb = (TComnSjjhRzzb)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  ZXH,XH,CZJG,RZLX,MSXX,XTLX,CJR,CJSJ,XGR,XGSJ,YWBMC,ORGID,BZ ");
        sql.append("FROM T_COMN_SJJH_RZZB ");
        sql.append("WHERE ZXH=? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getZxh());
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
        if(bean != null){
            // When a row is found, the method returns a new object converted from the row, not the
            // argument, so callers must use the return value.
            tComnSjjhRzzb = BeanUtils.convertDybeanToModel(bean, TComnSjjhRzzb.class);
        }
        // When no row matches, the argument itself comes back unchanged, so a non-null result does
        // not by itself show that the row exists.
        return tComnSjjhRzzb;
    }
    public void delete(Object... obj) throws PlatformException {
        TComnSjjhRzzb tComnSjjhRzzb = (TComnSjjhRzzb)obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_COMN_SJJH_RZZB WHERE ZXH=? ");
        // Only ZXH is bound, so rows are removed by their key alone.
        query.addParameter(Types.VARCHAR,tComnSjjhRzzb.getZxh());
        dao.executeSQL(null, query);
    }
}
