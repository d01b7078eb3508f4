/*
 * Stores and maintains listener program rows in table T_WORKFLOW_LCJTCX using parameterized SQL,
 * with each method building a QueryHelper and running it through a new JdbcDAO. Every method takes
 * the TWorkflowLcjtcx bean as its first vararg and casts obj[0]. Insert and update fill the audit
 * columns CJR/XGR from ActionHelper.getShareName() and CJSJ/XGSJ from the current time.
 * operateDeleted runs a two-step removal between transaction open and commit: it first removes the
 * listener's bindings through TWorkflowYwlcjtcxdyService, then deletes the row itself.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.TransactionManager;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcjtcx;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

/**
 * 流程监听程序
 */
public class TWorkflowLcjtcxService extends BaseMaintService {

    @Override
    public void insert(Object... obj) throws PlatformException {
        TWorkflowLcjtcx tmpTWorkflowLcjtcx = (TWorkflowLcjtcx) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // The key is filled in only when it is null or empty, so a caller-supplied JTCXBH is kept.
        // Otherwise a random 36-character UUID string becomes the key, and it is written back onto
        // the bean so the caller can read it after insert.
        if (StringUtils.isEmpty(tmpTWorkflowLcjtcx.getJtcxbh())) {
            tmpTWorkflowLcjtcx.setJtcxbh(UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_WORKFLOW_LCJTCX(JTCXBH,JTCXMC,PYJX,BZ,SXL,CJR,CJSJ,XGR,XGSJ) ").append("VALUES(?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getJtcxbh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getJtcxmc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getPyjx());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getBz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getSxl());
        // Creator and modifier are the same user on insert, and both timestamps come from separate
        // new Date() calls, so they may differ by a millisecond.
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        dao.executeSQL(query);

    }

    @Override
    public void update(Object... obj) throws PlatformException {
        TWorkflowLcjtcx tmpTWorkflowLcjtcx = (TWorkflowLcjtcx) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // CJR and CJSJ are not in the SET list, so the original creator and creation time survive
        // updates.
        sql.append("UPDATE T_WORKFLOW_LCJTCX SET JTCXMC=?,PYJX=?,BZ=?,SXL=?,XGR=?,XGSJ=? ").append("WHERE JTCXBH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getJtcxmc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getPyjx());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getBz());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getSxl());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        // The key is bound last because the WHERE placeholder comes after the six SET
        // placeholders.
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getJtcxbh());
        dao.executeSQL(query);
    }

    @Override
    public Object selected(Object... obj) throws PlatformException {
        TWorkflowLcjtcx tmpTWorkflowLcjtcx = (TWorkflowLcjtcx) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  JTCXBH,JTCXMC,PYJX,BZ,SXL,CJR,CJSJ,XGR,XGSJ ").append("FROM T_WORKFLOW_LCJTCX ").append("WHERE JTCXBH = ? ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getJtcxbh());
        // The query uses the service's transactionManager connection rather than the DAO's
        // default.
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(this.transactionManager.getConnection(), query);
        if (bean != null) {
            tmpTWorkflowLcjtcx = BeanUtils.convertDybeanToModel(bean, TWorkflowLcjtcx.class);
        }
        // When no row matches, the caller's own bean comes back unchanged, so a null return never
        // signals "not found".
        return tmpTWorkflowLcjtcx;
    }

    @Override
    public void delete(Object... obj) throws PlatformException {
        TWorkflowLcjtcx tmpTWorkflowLcjtcx = (TWorkflowLcjtcx) obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_LCJTCX WHERE JTCXBH = ? ");
        query.addParameter(Types.VARCHAR, tmpTWorkflowLcjtcx.getJtcxbh());
        dao.executeSQL(query);
    }

    @Override
    public void operateDeleted(Object... objs) throws PlatformException {
        TWorkflowLcjtcx tmpListener = null;
        TransactionManager transactionManager = TransactionManager.getInstance();
        try {
            transactionManager.open();
            tmpListener = (TWorkflowLcjtcx) objs[0];
            TWorkflowYwlcjtcxdyService jtcxdyService = new TWorkflowYwlcjtcxdyService();
            // The bindings go first so that no binding row refers to a listener that no longer
            // exists.
            jtcxdyService.deleteListener(tmpListener.getJtcxbh());
            this.delete(tmpListener);
            transactionManager.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the work is rolled back and rethrown with the listener's name. The
            // name falls back to 未知 when tmpListener was never assigned, for example because the
            // cast failed.
            transactionManager.rollBack();
            throw new PlatformException(String.format("删除【 %1$s 】监听程序出错！", tmpListener != null ?
                    tmpListener.getJtcxmc() : "未知"), e);
        } finally {
            // The transaction is closed on every path, after either commit or rollback.
            transactionManager.close();
        }
    }
}
