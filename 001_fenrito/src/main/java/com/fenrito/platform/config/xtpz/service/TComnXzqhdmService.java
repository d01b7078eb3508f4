/*
 * Maintains rows of T_COMN_XZQHDM, each found by its XZQHDM key, through the insert, update,
 * selected and delete hooks of BaseMaintService. Each method casts obj[0] to TComnXzqhdm, builds a
 * positional SQL statement with QueryHelper and runs it through a fresh JdbcDAO, so the calls
 * share no state. The session user and org id come from getActionHelper(). They fill the audit
 * columns and stand in for an empty ORGID. insert may write a generated key back into the model,
 * and selected, update and delete use that key to find the row.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TComnXzqhdm;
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

/**
 * TComnXzqhdmService - 行政区划代码维护信息的Service
 *
 */
public class TComnXzqhdmService extends BaseMaintService {

    /**
     * 行政区划代码新增
     * 
     */
    @Override
    public void insert(Object... obj) throws PlatformException {
        // 将Object转换为T_COMN_XZQHDM的Model对象
        TComnXzqhdm model = (TComnXzqhdm) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // An empty XZQHDM is replaced by a random UUID string. The model is changed in place, so
        // the caller can read the new key after insert returns.
        if (StringUtils.isEmpty(model.getXzqhdm())) {
            model.setXzqhdm(UUID.randomUUID().toString());
        }
        
        // 插入SQL语句
        sql.append("INSERT INTO T_COMN_XZQHDM(XZQHDM,XZQH,XZH,JC,YZBM,CJR,CJSJ,XGR,XGSJ,FDM,ORGID,PXM,XZJB) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        
        // Parameters are bound by position, so the addParameter calls below must follow the
        // 13-column list in order. Adding a column means adding a ? and a parameter at the same
        // position.
        QueryHelper query = new QueryHelper(sql.toString());
        
        query.addParameter(Types.VARCHAR, model.getXzqhdm());//行政区划代码         
        query.addParameter(Types.VARCHAR, model.getXzqh());//行政区划         
        query.addParameter(Types.NUMERIC, model.getXzh());//行政级别         
        query.addParameter(Types.VARCHAR, model.getJc());//简称         
        query.addParameter(Types.VARCHAR, model.getYzbm());//邮政编码         
        // Creator and modifier both come from the logged-in user rather than the model, so any CJR
        // or XGR the caller sets on the model is not written.
        query.addParameter(Types.VARCHAR, this.getActionHelper().getName());//创建人         
        query.addParameter(Types.DATE, new Date());//创建时间         
        query.addParameter(Types.VARCHAR, this.getActionHelper().getName());//修改人         
        query.addParameter(Types.DATE, new Date());//修改时间         
        query.addParameter(Types.VARCHAR, model.getFdm());//父代码         
        // A blank ORGID falls back to the session org id. For example, an empty orgid with session
        // org A01 stores A01, while a set orgid is kept as given.
        query.addParameter(Types.VARCHAR, StringUtils.isEmpty(model.getOrgid())?this.getActionHelper().getOrgId() : model.getOrgid());//单位编码         
        query.addParameter(Types.INTEGER, model.getPxm());//排序码         
        query.addParameter(Types.INTEGER, model.getXzh());//行政等级         
        
        dao.executeSQL(null, query);
    }

    /**
     * 行政区划代码修改
     * 
     */
    @Override
    public void update(Object... obj) throws PlatformException {
        // 将Object转换为T_COMN_XZQHDM的Model对象
        TComnXzqhdm model = (TComnXzqhdm) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 修改SQL语句
        sql.append("UPDATE T_COMN_XZQHDM SET XZQH=?,XZH=?,JC=?,YZBM=?,XGR=?,XGSJ=?,FDM=?,ORGID=?,PXM=? ");
        // CJR and CJSJ are not in the SET list, so the creation audit written by insert stays as
        // it was.
        sql.append("WHERE XZQHDM = ? ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        query.addParameter(Types.VARCHAR, model.getXzqh());//行政区划         
        query.addParameter(Types.NUMERIC, model.getXzh());//行政级别         
        query.addParameter(Types.VARCHAR, model.getJc());//简称         
        query.addParameter(Types.VARCHAR, model.getYzbm());//邮政编码         
        query.addParameter(Types.VARCHAR, this.getActionHelper().getName());//修改人         
        query.addParameter(Types.DATE, new Date());//修改时间         
        query.addParameter(Types.VARCHAR, model.getFdm());//父代码         
        query.addParameter(Types.VARCHAR, StringUtils.isEmpty(model.getOrgid())?this.getActionHelper().getOrgId() : model.getOrgid());//单位编码         
        query.addParameter(Types.INTEGER, model.getPxm());//排序码         
        // The key is bound last because WHERE XZQHDM = ? holds the final placeholder.
        query.addParameter(Types.VARCHAR, model.getXzqhdm());//行政区划代码         
        
        dao.executeSQL(null, query);
    }

    /**
     * 行政区划代码查询
     * 
     */
    @Override
    public Object selected(Object... obj) throws PlatformException {
        // 将Object转换为T_COMN_XZQHDM的Model对象
        TComnXzqhdm model = (TComnXzqhdm) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        StringBuffer sql = new StringBuffer();
        
        // 查询SQL语句
        sql.append("SELECT  XZQHDM,XZQH,XZH,JC,YZBM,CJR,CJSJ,XGR,XGSJ,FDM,ORGID,PXM ");
        sql.append("FROM T_COMN_XZQHDM ");
        sql.append("WHERE XZQHDM = ? ");
        
        QueryHelper query = new QueryHelper(sql.toString());
        
        query.addParameter(Types.VARCHAR, model.getXzqhdm());//行政区划代码         
        
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        
        // When no row matches, the passed-in model is returned as it is, with only the fields the
        // caller already set, rather than null.
        if (bean != null) {
            // 将BasicDynaBean信息转换到Model对象中
            model = BeanUtils.convertDybeanToModel(bean, TComnXzqhdm.class);
        }
        
        return model;
    }

    /**
     * 行政区划代码删除
     * 
     */
    @Override
    public void delete(Object... obj) throws PlatformException {
        // 将Object转换为T_COMN_XZQHDM的Model对象
        TComnXzqhdm model = (TComnXzqhdm) obj[0];
        
        JdbcDAO dao = new JdbcDAO();
        
        // 删除SQL语句
        QueryHelper query = new QueryHelper("DELETE FROM T_COMN_XZQHDM WHERE XZQHDM = ?");
        
        // XZQHDM is the only field read from the model here, so the other fields need not be
        // filled to delete.
        query.addParameter(Types.VARCHAR, model.getXzqhdm());//行政区划代码         
        
        dao.executeSQL(null, query);
    }

}
