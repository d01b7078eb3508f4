/*
 * Maintains T_PD_XTCSB parameter rows, each found by CSBH, through the insert, update, selected
 * and delete hooks of BaseMaintService. Each method casts obj[0] to TPdXtcsb, binds values by
 * position into a QueryHelper and runs it with a new JdbcDAO. Audit users come from the static
 * ActionHelper.getShareName() rather than the model. On insert, ORGID comes from
 * ActionHelper.getShareOrgId(), while update takes ORGID from the model. insert fills an empty
 * CSBH with a UUID and writes it back, so later calls can find the row.
 */
package com.fenrito.platform.config.xtpz.service;

import com.fenrito.platform.config.xtpz.bean.TPdXtcsb;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * TPdXtcsbService - 系统参数维护信息的Service
 *
 */
public class TPdXtcsbService extends BaseMaintService {

    /**
     * 系统参数新增
     * 
     */
    @Override
    public void insert(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_XTCSB的Model对象
        TPdXtcsb model = (TPdXtcsb) obj[0];

        JdbcDAO dao = new JdbcDAO();

        StringBuffer sql = new StringBuffer();

        // A CSBH that StringUtils.isEmpty treats as empty is replaced by a random UUID string. The
        // string is set on the model, so the caller sees the new key after insert.
        if (StringUtils.isEmpty(model.getCsbh())) {
            model.setCsbh(UUID.randomUUID().toString());
        }

        // 插入SQL语句
        sql.append("INSERT INTO T_PD_XTCSB(CSBH,CSM,CSZ,FJXX,BZ,ORGID,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");

        QueryHelper query = new QueryHelper(sql.toString());

        query.addParameter(Types.VARCHAR, model.getCsbh());// 参数编号
        query.addParameter(Types.VARCHAR, model.getCsm());// 参数名
        query.addParameter(Types.VARCHAR, model.getCsz());// 参数值
        query.addParameter(Types.VARCHAR, model.getFjxx());// 附加信息
        query.addParameter(Types.VARCHAR, model.getBz());// 备注
        // On insert, ORGID always comes from the shared session org id, and any orgid set on the
        // model is not used.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());// 单位编码
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());// 创建人
        query.addParameter(Types.DATE, new Date());// 创建时间
        // The modifier, like the creator, is taken from the session.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());// 修改人
        query.addParameter(Types.DATE, new Date());// 修改时间

        dao.executeSQL(null, query);
    }

    /**
     * 系统参数修改
     * 
     */
    @Override
    public void update(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_XTCSB的Model对象
        TPdXtcsb model = (TPdXtcsb) obj[0];

        JdbcDAO dao = new JdbcDAO();

        StringBuffer sql = new StringBuffer();

        // 修改SQL语句
        sql.append("UPDATE T_PD_XTCSB SET CSM=?,CSZ=?,FJXX=?,BZ=?,ORGID=?,XGR=?,XGSJ=? ");
        // Update writes ORGID from the model, unlike insert. CJR and CJSJ are not in the SET list,
        // so they stay as insert left them.
        sql.append("WHERE CSBH = ? ");

        QueryHelper query = new QueryHelper(sql.toString());

        query.addParameter(Types.VARCHAR, model.getCsm());// 参数名
        query.addParameter(Types.VARCHAR, model.getCsz());// 参数值
        query.addParameter(Types.VARCHAR, model.getFjxx());// 附加信息
        query.addParameter(Types.VARCHAR, model.getBz());// 备注
        query.addParameter(Types.VARCHAR, model.getOrgid());// 单位编码
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());// 修改人
        query.addParameter(Types.DATE, new Date());// 修改时间
        // CSBH is bound last because it fills the WHERE placeholder.
        query.addParameter(Types.VARCHAR, model.getCsbh());// 参数编号

        dao.executeSQL(null, query);
    }

    /**
     * 系统参数查询
     * 
     */
    @Override
    public Object selected(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_XTCSB的Model对象
        TPdXtcsb model = (TPdXtcsb) obj[0];

        JdbcDAO dao = new JdbcDAO();

        StringBuffer sql = new StringBuffer();

        // 查询SQL语句
        sql.append("SELECT  CSBH,CSM,CSZ,FJXX,BZ,ORGID,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_PD_XTCSB ");
        sql.append("WHERE CSBH = ? ");

        QueryHelper query = new QueryHelper(sql.toString());

        query.addParameter(Types.VARCHAR, model.getCsbh());// 参数编号

        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);

        // When no row matches, the caller's own model is returned instead of null.
        if (bean != null) {
            // 将BasicDynaBean信息转换到Model对象中
            model = BeanUtils.convertDybeanToModel(bean, TPdXtcsb.class);
        }

        return model;
    }

    /**
     * 系统参数删除
     * 
     */
    @Override
    public void delete(Object... obj) throws PlatformException {
        // 将Object转换为T_PD_XTCSB的Model对象
        TPdXtcsb model = (TPdXtcsb) obj[0];

        JdbcDAO dao = new JdbcDAO();

        // 删除SQL语句
        QueryHelper query = new QueryHelper("DELETE FROM T_PD_XTCSB WHERE CSBH = ?");

        // Only CSBH is read from the model, so the other fields need not be set to delete.
        query.addParameter(Types.VARCHAR, model.getCsbh());// 参数编号

        dao.executeSQL(null, query);
    }

}
