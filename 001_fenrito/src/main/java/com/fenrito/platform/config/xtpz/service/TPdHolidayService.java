/*
 * Maintains T_PD_HOLIDAY, where each row is found by its date RQ, through the insert, update,
 * selected and delete hooks of BaseMaintService. Every method casts obj[0] to TPdHoliday, binds RQ
 * as a DATE parameter and runs its statement through a new JdbcDAO. No key is generated here. The
 * audit users CJR and XGR are read from the model, so the caller must fill them, and only the
 * timestamps come from new Date().
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TPdHoliday;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * TPdHolidayService - 日期维护的Service
 *
 */
public class TPdHolidayService extends BaseMaintService {

    /**
     * 日期新增
     * 
     */
    @Override
    public void insert(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_HOLIDAY的Model对象
        TPdHoliday model = (TPdHoliday) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 插入SQL语句
        sql.append("INSERT INTO T_PD_HOLIDAY(RQ,SFXX,ORGID,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?) ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        // RQ is the lookup key for update, selected and delete, so it must be set before insert.
        // Nothing here fills it in when it is missing.
        query.addParameter(Types.DATE, model.getRq());//日期         
        query.addParameter(Types.VARCHAR, model.getSfxx());//是否休息         
        query.addParameter(Types.VARCHAR, model.getOrgid());//单位编码         
        query.addParameter(Types.VARCHAR, model.getCjr());//创建人         
        // CJSJ and XGSJ come from two separate new Date() calls, so the two times can differ
        // slightly.
        query.addParameter(Types.DATE, new Date());//创建时间         
        query.addParameter(Types.VARCHAR, model.getXgr());//修改人         
        query.addParameter(Types.DATE, new Date());//修改时间         
        
        dao.executeSQL(null, query);
    }

    /**
     * 日期修改
     * 
     */
    @Override
    public void update(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_HOLIDAY的Model对象
        TPdHoliday model = (TPdHoliday) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 修改SQL语句
        sql.append("UPDATE T_PD_HOLIDAY SET SFXX=?,ORGID=?,XGR=?,XGSJ=? ");
        // Only SFXX, ORGID and the modify audit change. RQ identifies the row and is bound last to
        // fill the WHERE placeholder.
        sql.append("WHERE RQ = ? ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        query.addParameter(Types.VARCHAR, model.getSfxx());//是否休息         
        query.addParameter(Types.VARCHAR, model.getOrgid());//单位编码         
        query.addParameter(Types.VARCHAR, model.getXgr());//修改人         
        query.addParameter(Types.DATE, new Date());//修改时间         
        query.addParameter(Types.DATE, model.getRq());//日期         
        
        dao.executeSQL(null, query);
    }

    /**
     * 日期查询
     * 
     */
    @Override
    public Object selected(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_HOLIDAY的Model对象
        TPdHoliday model = (TPdHoliday) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 查询SQL语句
        sql.append("SELECT  RQ,SFXX,ORGID,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_PD_HOLIDAY ");
        sql.append("WHERE RQ = ? ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        query.addParameter(Types.DATE, model.getRq());//日期         
        
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        
        // When no row exists for this RQ, the caller gets back its own model object unchanged
        // instead of null.
        if (bean != null) {
            // 将BasicDynaBean信息转换到Model对象中
            model = BeanUtils.convertDybeanToModel(bean, TPdHoliday.class);
        }
        
        return model;
    }

    /**
     * 日期删除
     * 
     */
    @Override
    public void delete(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_HOLIDAY的Model对象
        TPdHoliday model = (TPdHoliday) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        // 删除SQL语句
        QueryHelper query = new QueryHelper("DELETE FROM T_PD_HOLIDAY WHERE RQ = ?");
        
        // RQ is the only filter, so every row carrying this date is removed by the one statement.
        query.addParameter(Types.DATE, model.getRq());//日期         
        
        dao.executeSQL(null, query);
    }

}
