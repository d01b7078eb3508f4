/*
 * Creates, changes, loads and removes rows of T_WORKFLOW_SQL_SCRIPT. Each method builds a
 * parameterized statement with QueryHelper and runs it on a new JdbcDAO. The four overridden hooks
 * read their record from the first varargs argument, so callers must pass a TWorkflowSqlScript
 * there. insert and selected both split the comma-separated SQLVALUES text into sqlParamArray on
 * the record they leave behind, but update does not. The user and time columns are filled from
 * ActionHelper.getShareName() and the current time, not from the record.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.struts.BaseMaintService;
import com.fenrito.platform.workflow.config.bean.TWorkflowSqlScript;

import java.sql.Types;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.beanutils.BasicDynaBean;

public class TWorkflowSqlScriptService extends BaseMaintService {

    @Override
    public void insert(Object... obj) throws PlatformException {
        TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // When StringUtils.isEmpty reports the BH as empty, a random UUID is set on the caller's
        // record, so the caller can read the new key after insert.
        if (StringUtils.isEmpty(tmpTWorkflowSqlScript.getBh())) {
            tmpTWorkflowSqlScript.setBh(UUID.randomUUID().toString());
        }
        sql.append("INSERT INTO T_WORKFLOW_SQL_SCRIPT(BH,BZBH,LCBH,SQLJB,SQLVALUES,CJSJ,CJR,XGSJ,XGR,SSLX) ");
        sql.append("VALUES(?,?,?,?,?,?,?,?,?,?) ");
        // Turns what the page filter escaped (quotes, angle brackets) back into the SQL as typed
        // before storing.
        tmpTWorkflowSqlScript.setSqljb(StringUtils.processJsonString(tmpTWorkflowSqlScript.getSqljb()));

        // Parameters bind by position, so the calls below must follow the INSERT column order,
        // with BH first and SSLX last.
        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBzbh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getLcbh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqljb());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqlvalues());
        // On a new row, CJSJ and XGSJ both take the current time and CJR and XGR both take the
        // share name.
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSslx());
        dao.executeSQL(query);

        // Splits on commas, so "a,b" gives [a, b]. ",a" fails the indexOf > 0 test and stays a
        // single element ",a". String.split drops trailing empties, so "a,b," gives [a, b]. An
        // empty value leaves the array as it was.
        String sqlParam = tmpTWorkflowSqlScript.getSqlvalues();
        if (!StringUtils.isEmpty(sqlParam)) {
            if (sqlParam.indexOf(",") > 0) {
                tmpTWorkflowSqlScript.setSqlParamArray(sqlParam.split(","));
            } else {
                tmpTWorkflowSqlScript.setSqlParamArray(new String[]{sqlParam});
            }
        }
    }

    @Override
    public void update(Object... obj) throws PlatformException {
        TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // LCBH, CJSJ and CJR are not in the SET list, so an update keeps the flow number and the
        // creation stamps from insert. BH binds last to fill the WHERE placeholder.
        sql.append("UPDATE T_WORKFLOW_SQL_SCRIPT SET BZBH=?,SQLJB=?,SQLVALUES=?,XGSJ=?,XGR=?,SSLX=? ");
        sql.append("WHERE BH=?  ");
        // Same unescaping as insert, so both paths store the same text.
        tmpTWorkflowSqlScript.setSqljb(StringUtils.processJsonString(tmpTWorkflowSqlScript.getSqljb()));

        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBzbh());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqljb());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSqlvalues());
        query.addParameter(Types.DATE, new Date());
        query.addParameter(Types.VARCHAR, ActionHelper.getShareName());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getSslx());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
        // Unlike insert and selected, update leaves sqlParamArray as the caller set it.
        dao.executeSQL(query);

    }

    @Override
    public Object selected(Object... obj) throws PlatformException {
        TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT  BH,LCBH,BZBH,SQLJB,SQLVALUES,CJSJ,CJR,XGSJ,XGR,SSLX ");
        sql.append("FROM T_WORKFLOW_SQL_SCRIPT ");
        sql.append("WHERE BH=? ");

        QueryHelper query = new QueryHelper(sql.toString());
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
        // If getSingleRow gives null, the argument object itself is returned, not null.
        BasicDynaBean bean = (BasicDynaBean) dao.getSingleRow(null, query);
        if (bean != null) {
            // On a hit, the result is a new object built from all ten selected columns. The
            // argument object is left as it was.
            tmpTWorkflowSqlScript = BeanUtils.convertDybeanToModel(bean, TWorkflowSqlScript.class);
            String sqlParam = tmpTWorkflowSqlScript.getSqlvalues();
            if (!StringUtils.isEmpty(sqlParam)) {
                if (sqlParam.indexOf(",") > 0) {
                    tmpTWorkflowSqlScript.setSqlParamArray(sqlParam.split(","));
                } else {
                    tmpTWorkflowSqlScript.setSqlParamArray(new String[]{sqlParam});
                }
            }
        }

        return tmpTWorkflowSqlScript;
    }

    @Override
    public void delete(Object... obj) throws PlatformException {
        TWorkflowSqlScript tmpTWorkflowSqlScript = (TWorkflowSqlScript) obj[0];
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_SQL_SCRIPT WHERE BH=? ");
        query.addParameter(Types.VARCHAR, tmpTWorkflowSqlScript.getBh());
        dao.executeSQL(query);
    }

    /**
     * Removes every row whose BZBH equals the argument, which may be none or several. Unlike the
     * hooks, it takes the key directly instead of a record.
     */
    public void deleteSQLByBzbh(String bzbh) throws PlatformException {
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_SQL_SCRIPT WHERE BZBH=? ");
        query.addParameter(Types.VARCHAR, bzbh);
        dao.executeSQL(query);
    }
}
