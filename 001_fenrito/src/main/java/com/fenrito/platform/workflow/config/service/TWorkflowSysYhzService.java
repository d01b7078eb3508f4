/*
 * Maintains rows of T_WORKFLOW_SYS_YHZ through the four BaseMaintService hooks. Each hook reads a
 * TWorkflowSysYhz from the first argument and runs one parameterized statement on a new JdbcDAO.
 * insert assigns a UUID key when none is set, update rewrites everything except the key and the
 * creation stamps, selected loads by BH, and delete removes by BH. The user and time columns come
 * from ActionHelper.getShareName() and the current time, not from the record.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowSysYhz;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowSysYhzService extends BaseMaintService {
    @Override
    public void insert(Object... obj) throws PlatformException {
        TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // An empty BH is replaced by a random UUID set on the caller's record, so the caller can
        // read the new key after insert.
        if (StringUtils.isEmpty(tmpTWorkflowSysYhz.getBh())) {
            tmpTWorkflowSysYhz.setBh(UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_WORKFLOW_SYS_YHZ(BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");

        // Binding is positional and must follow the column list. PXH is the only INTEGER
        // parameter; the rest are VARCHAR or DATE.
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzmc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzms());
        query.addParameter(Types.INTEGER, tmpTWorkflowSysYhz.getPxh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getSfyx());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBz());
        // CJR and XGR both take the share name, and CJSJ and XGSJ both take the current time, so a
        // new row starts with matching creation and modification stamps.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        dao.executeSQL(query);
    }

    @Override
    public void update(Object... obj) throws PlatformException {
        TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // CJR and CJSJ are left out, so updates keep the creator and the creation time. BH comes
        // last to fill the WHERE placeholder.
        sql.append("UPDATE T_WORKFLOW_SYS_YHZ SET YHZMC=?,YHZMS=?,PXH=?,SFYX=?,BZ=?,XGR=?,XGSJ=? ");
        sql.append("WHERE BH = ? ");

        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzmc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getYhzms());
        query.addParameter(Types.INTEGER, tmpTWorkflowSysYhz.getPxh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getSfyx());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBz());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
        dao.executeSQL(query);
    }

    @Override
    public Object selected(Object... obj) throws PlatformException {
        TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,YHZMC,YHZMS,PXH,SFYX,BZ,CJR,CJSJ,XGR,XGSJ ");
        sql.append("FROM T_WORKFLOW_SYS_YHZ ");
        sql.append("WHERE BH = ? ");

        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
        // If no row comes back, the argument object is returned as passed. Otherwise a new object
        // built from the row replaces it.
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        if (bean != null) {
            tmpTWorkflowSysYhz = BeanUtils.convertDybeanToModel(bean, TWorkflowSysYhz.class);
        }

        return tmpTWorkflowSysYhz;
    }

    @Override
    public void delete(Object... obj) throws PlatformException {
        TWorkflowSysYhz tmpTWorkflowSysYhz = (TWorkflowSysYhz) obj[0];
        JdbcDAO dao = new JdbcDAO();

        // Deletes only the row whose BH matches; a BH that matches nothing deletes nothing.
        QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_SYS_YHZ WHERE BH = ?");
        query.addParameter(Types.VARCHAR, tmpTWorkflowSysYhz.getBh());
        dao.executeSQL(query);
    }

}
