/*
 * Stores a workflow's attachment definitions in T_WORKFLOW_FJDY, one row per BH, each tied to a
 * workflow by LCBH. insert assigns a UUID when BH is empty, and update rewrites everything but the
 * creation columns. selected returns the stored row or the given bean. delete also removes step
 * attachment rows in T_WORKFLOW_BZFJDY whose LCFJDYBH points at the removed BH.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowWjdy;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowWjdyService  extends BaseMaintService {
    public void insert(Object... obj) throws PlatformException {
        // 执行业务操作：插入数据库
        TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
        StringBuffer sql = new StringBuffer();
        // The generated BH is written back to the bean, so the caller holds the new key after
        // insert returns.
        if (StringUtils.isEmpty(tmpTWorkflowWjdy.getBh())) {
            tmpTWorkflowWjdy.setBh(UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_WORKFLOW_FJDY(BH,LCBH,SFKYBJ,SFBD,SFBXSC,FJMC,FJLJ,CJSJ,CJR,XGSJ,XGR) VALUES(?,?,?,?,?,?,?,?,?,?,?) ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getLcbh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfkybj());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbd());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbxsc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjmc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjlj());
        // CJSJ comes before CJR and XGSJ before XGR in this column list, so each date is bound
        // before its user name.
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        JdbcDAO dao = new JdbcDAO();
        dao.executeSQL(query);
    }
    
    /**
     * Matches by BH and can move the definition to another workflow by changing LCBH; CJSJ and CJR
     * keep their inserted values.
     */
    public void update(Object... obj) throws PlatformException {
        // 执行业务操作：更新表单
        TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE T_WORKFLOW_FJDY SET LCBH=?,SFKYBJ=?,SFBD=?,SFBXSC=?,FJMC=?,FJLJ=?,XGSJ=?,XGR=? WHERE BH=?  ");
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getLcbh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfkybj());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbd());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getSfbxsc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjmc());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getFjlj());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
        JdbcDAO dao = new JdbcDAO();
        dao.executeSQL(query);
    }
    
    /**
     * Looks up by the BH of obj[0]. When no row exists, the same input bean comes back rather than
     * null, so callers must check its fields to tell a miss from a hit.
     */
    @Override
        public Object selected(Object... obj) throws PlatformException {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,LCBH,SFKYBJ,SFBD,SFBXSC,FJMC,FJLJ,CJSJ,CJR,XGSJ,XGR FROM T_WORKFLOW_FJDY WHERE BH=? ");
        QueryHelper query = new QueryHelper(sql.toString());
        TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
        JdbcDAO dao = new JdbcDAO();
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        if (bean != null) {
            tmpTWorkflowWjdy = (TWorkflowWjdy) BeanUtils.convertDybeanToModel(bean, TWorkflowWjdy.class);
        }
        return tmpTWorkflowWjdy;
    }
    public void delete(Object... obj) throws PlatformException {
            // 执行业务操作：删除流程附件定义及步骤附件定义
        TWorkflowWjdy tmpTWorkflowWjdy = (TWorkflowWjdy) obj[0];
        JdbcDAO dao = new JdbcDAO();
        // Deletes the attachment definition first and then its step attachment rows, as two
        // separate executeSQL calls with no transaction opened here.
        QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_FJDY WHERE BH=? ");
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
        dao.executeSQL(query);
        // The same QueryHelper is reused: parameters are cleared and the statement text replaced
        // before BH is bound again for the second delete.
        query.clearParameters();
        query.setHql("DELETE FROM T_WORKFLOW_BZFJDY WHERE LCFJDYBH=? ");
        query.addParameter(Types.VARCHAR, tmpTWorkflowWjdy.getBh());
        dao.executeSQL(query);
	}
}
