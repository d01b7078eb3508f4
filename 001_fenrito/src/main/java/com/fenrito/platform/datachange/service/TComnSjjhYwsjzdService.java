/*
 * Maintains dictionary rows of T_COMN_SJJH_YWSJZD, each identified by the three columns DMJBH, DM
 * and DMNR together. insert and update take the user name and organisation id from the action
 * helper rather than from the bean. selected and delete match on all three key columns. The two
 * static methods need no instance and return every row whose SFYX is '1', either across the table
 * or for one DMJBH.
 */
package com.fenrito.platform.datachange.service;

import com.fenrito.platform.datachange.bean.TComnSjjhYwsjzd;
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

public class TComnSjjhYwsjzdService extends BaseMaintService {
    public void insert(Object... obj) throws PlatformException {
        TComnSjjhYwsjzd tComnSjjhYwsjzd = (TComnSjjhYwsjzd)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // Each blank key part gets its own random UUID. For example, a bean with DMJBH "A", DM
        // "01" and an empty DMNR is stored with a generated DMNR. Later selected, update or delete
        // calls must then use the value written back to the bean.
        if (StringUtils.isEmpty(tComnSjjhYwsjzd.getDmjbh())) tComnSjjhYwsjzd.setDmjbh(UUID.randomUUID().toString());
        if (StringUtils.isEmpty(tComnSjjhYwsjzd.getDm())) tComnSjjhYwsjzd.setDm(UUID.randomUUID().toString());
        if (StringUtils.isEmpty(tComnSjjhYwsjzd.getDmnr())) tComnSjjhYwsjzd.setDmnr(UUID.randomUUID().toString());
        sql.append("INSERT INTO T_COMN_SJJH_YWSJZD(DMJBH,DM,DMNR,CJR,CJSJ,XGR,XGSJ,FDM,BZ,ORGID,PXM,SFYX) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmjbh());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmnr());
        // CJR and XGR are both set to the action helper's name, and ORGID is set from its
        // getOrgId(); the bean's own values for these columns are not used.
        query.addParameter(Types.VARCHAR,this.getActionHelper().getName());
        // CJSJ and XGSJ are both stamped with the insert time.
        query.addParameter(Types.DATE,new Date());
        query.addParameter(Types.VARCHAR,this.getActionHelper().getName());
        query.addParameter(Types.DATE,new Date());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getFdm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getBz());
        query.addParameter(Types.VARCHAR,this.getActionHelper().getOrgId());
        // PXM is bound as an integer, while every other value except the two dates is bound as a
        // string.
        query.addParameter(Types.INTEGER,tComnSjjhYwsjzd.getPxm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getSfyx());
        dao.executeSQL(null, query);
    }
    public void update(Object... obj) throws PlatformException {
        TComnSjjhYwsjzd tComnSjjhYwsjzd = (TComnSjjhYwsjzd)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // Only XGR, XGSJ, FDM, BZ, PXM and SFYX can change here. Changing any part of the
        // three-column key needs delete followed by insert.
        sql.append("UPDATE T_COMN_SJJH_YWSJZD SET XGR=?,XGSJ=?,FDM=?,BZ=?,PXM=?,SFYX=? ");
        sql.append("WHERE DMJBH=? AND DM=? AND DMNR=?  ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,this.getActionHelper().getName());
        query.addParameter(Types.DATE,new Date());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getFdm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getBz());
        query.addParameter(Types.INTEGER,tComnSjjhYwsjzd.getPxm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getSfyx());
        // The three key parts are bound after the six SET values, in the order DMJBH, DM, DMNR
        // used in the WHERE clause.
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmjbh());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmnr());
        dao.executeSQL(null, query);
    }
    public Object selected(Object... obj) throws PlatformException {
        TComnSjjhYwsjzd tComnSjjhYwsjzd = (TComnSjjhYwsjzd)obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  DMJBH,DM,DMNR,CJR,CJSJ,XGR,XGSJ,FDM,BZ,ORGID,PXM,SFYX ");
        sql.append("FROM T_COMN_SJJH_YWSJZD ");
        sql.append("WHERE DMJBH=? AND DM=? AND DMNR=? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmjbh());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmnr());
        // The query matches on all three key parts, so a row is found only when DMJBH, DM and DMNR
        // all equal the bean's values.
        BasicDynaBean bean = (BasicDynaBean)dao.getSingleRow(null, query);
        if(bean != null){
            // On a match, a new bean is built from the row and returned in place of the argument;
            // with no match, the argument is returned as it was.
            tComnSjjhYwsjzd = BeanUtils.convertDybeanToModel(bean, TComnSjjhYwsjzd.class);
        }
        return tComnSjjhYwsjzd;
    }
    public void delete(Object... obj) throws PlatformException {
        TComnSjjhYwsjzd tComnSjjhYwsjzd = (TComnSjjhYwsjzd)obj[0];
        JdbcDAO dao = new JdbcDAO();
        // Deletes at most the rows matching all three key parts; a bean with only DMJBH set does
        // not remove the whole code set.
        QueryHelper query = new QueryHelper("DELETE FROM T_COMN_SJJH_YWSJZD WHERE DMJBH=? AND DM=? AND DMNR=? ");
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmjbh());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDm());
        query.addParameter(Types.VARCHAR,tComnSjjhYwsjzd.getDmnr());
        dao.executeSQL(null, query);
    }

    /**
     * 查询所有有效代码集合
     * @return 业务数据字典集合
     */
    public static List<TComnSjjhYwsjzd> selecedAll(){
        // Each call builds a new list, and every row is converted into its own TComnSjjhYwsjzd
        // through convertDybeanToModel.
        List<TComnSjjhYwsjzd> tComnSjjhYwsjzds = new ArrayList<>();
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  DMJBH,DM,DMNR,CJR,CJSJ,XGR,XGSJ,FDM,BZ,ORGID,PXM,SFYX ");
        // Only rows whose SFYX equals the string '1' are returned. No ORDER BY is given, so PXM
        // does not set the order of the list.
        sql.append("FROM T_COMN_SJJH_YWSJZD WHERE SFYX = '1' ");
        QueryHelper query = new QueryHelper(sql.toString());
        List<DynaBean> beans = dao.getListValue(null, query);
        for (DynaBean dynaBean : beans) {
            TComnSjjhYwsjzd tableYwsjzd = BeanUtils.convertDybeanToModel(dynaBean, TComnSjjhYwsjzd.class);
            tComnSjjhYwsjzds.add(tableYwsjzd);
        }
        return tComnSjjhYwsjzds;
    }

    /**
     * 按代码集编号查询有效代码集合
     * @param dmjbh 代码集编号
     * @return 业务数据字典集合
     */
    public static List<TComnSjjhYwsjzd> selecedByDmjbh(String dmjbh){
        List<TComnSjjhYwsjzd> tComnSjjhYwsjzds = new ArrayList<>();
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  DMJBH,DM,DMNR,CJR,CJSJ,XGR,XGSJ,FDM,BZ,ORGID,PXM,SFYX ");
        sql.append("FROM T_COMN_SJJH_YWSJZD ");
        // This narrows selecedAll's filter to one DMJBH. Rows with SFYX other than '1' are left
        // out even when their DMJBH matches.
        sql.append("WHERE SFYX = '1' AND DMJBH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, dmjbh);
        List<DynaBean> beans = dao.getListValue(null, query);
        // Each matching row is converted and appended in the order the database returns them.
        for (DynaBean dynaBean : beans) {
            TComnSjjhYwsjzd tableYwsjzd = BeanUtils.convertDybeanToModel(dynaBean, TComnSjjhYwsjzd.class);
            tComnSjjhYwsjzds.add(tableYwsjzd);
        }
        return tComnSjjhYwsjzds;
    }

}
