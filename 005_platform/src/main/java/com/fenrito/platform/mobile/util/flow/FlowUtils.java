/*
 * Builds JSON arrays and objects for attachments, related business records, processing history,
 * revocation, step actions, opinions, next-step choices and send-back targets of workflow and
 * free-flow instances. Most results come from SQL run through a fresh JdbcDAO per call, using
 * QueryHelper with positional parameters or NamedQueryHelper with #NAME# parameters. Others come
 * from workflow engine objects reached through a WorkflowStepInfo. Several methods depend on the
 * current user id from ActionHelper.getShareId(), so they must run where that share context is
 * set. Opinion text is read in the form prefix, then "#####", then text, and several methods split
 * it at that marker. The class keeps no state of its own between calls.
 */
package com.fenrito.platform.mobile.util.flow;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.SystemCode;
import com.fenrito.platform.util.resources.SystemKjjCache;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.ProcessType;
import com.fenrito.platform.workflow.definition.ProcesserSelectType;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowOpinionType;
import com.fenrito.platform.workflow.definition.WorkflowProcessersDefinition;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.engine.WorkflowEnvironment;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

/**
 * Holds only static helpers; no instance is needed, and each call gets its own DAO, so calls are
 * independent of each other.
 */
public class FlowUtils {

    /**
     * Passing null for both filters means neither the LXDM nor the ZLXDM condition is added, so
     * every attachment of the record is returned.
     */
    public static JSONArray queryFjxx(String appbh) {
        return queryFjxx(appbh, null, null);
    }

    /**
     * Only the ZLXDM filter is left off here; a null or empty modid also drops the LXDM filter.
     */
    public static JSONArray queryFjxx(String appbh, String modid) {
        return queryFjxx(appbh, modid, null);
    }

    /**
     * Lists attachments from T_PLATFORM_WJ_WJXX whose YWSJID equals appbh, optionally narrowed by
     * LXDM = modid and ZLXDM = zlx, sorted by upload time. The rows come back as DynaBeans and are
     * turned into a JSONArray with the aliased column names FJXH, FJMC, FJPATH, FJDX, FJHZ, SCR
     * and SCSJ as keys.
     */
    public static JSONArray queryFjxx(String appbh, String modid, String zlx) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        // The three dialect branches select the same columns and differ only in how the size label
        // is concatenated: || on Oracle, CONVERT plus + on SQL Server, CONCAT on MySQL.
        if(dao.getDatabaseType().equals(DatabaseType.ORACLE)){
            // WJDX is divided by 1024 for the MB label. In the Oracle branch, WJDX 2048 gives
            // Round(2,2) = 2, so the label is "2 MB"; 300 falls to the ELSE case as "300 KB"; 0.5
            // hits the WJDX<1 case and gets the fixed below-1KB label.
            sql.append(" SELECT WJID AS FJXH,WJMC AS FJMC,MLSY AS FJPATH, \n")
               .append(" CASE WHEN WJDX/1024>=1 THEN Round(WJDX/1024, 2) || ' MB' \n")
               .append("  WHEN WJDX<1 THEN ' 小于1KB' ")
               .append("  ELSE Round(WJDX,2) || ' KB' END AS FJDX, \n")
               .append(" WJLX AS FJHZ,SCR AS SCR,U_POWER.P_TO_CHAR(SCSJ,'yyyy-MM-dd') AS SCSJ \n")
               .append(" FROM T_PLATFORM_WJ_WJXX WHERE YWSJID=? \n");
        }else if(dao.getDatabaseType().isMssql()){
            sql.append(" SELECT WJID AS FJXH,WJMC AS FJMC,MLSY AS FJPATH, \n")
               .append(" CASE WHEN WJDX/1024>=1 THEN CONVERT(varchar,Round(WJDX/1024, 2), 1) + ' MB' \n")
               .append("  WHEN WJDX<1 THEN ' 小于1KB' ")
               .append("  ELSE CONVERT(varchar,Round(WJDX,2), 1) + ' KB' END AS FJDX, \n")
               .append(" WJLX AS FJHZ,SCR AS SCR,U_POWER.P_TO_CHAR(SCSJ,'yyyy-MM-dd') AS SCSJ \n")
               .append(" FROM T_PLATFORM_WJ_WJXX WHERE YWSJID=? \n");
        }else if(dao.getDatabaseType().equals(DatabaseType.MYSQL)){
            sql.append(" SELECT WJID AS FJXH,WJMC AS FJMC,MLSY AS FJPATH, \n")
               .append(" CASE WHEN WJDX/1024>=1 THEN CONCAT(ROUND(WJDX/1024, 2), ' MB') \n")
               .append("  WHEN WJDX<1 THEN ' 小于1KB' ")
               .append("  ELSE CONCAT(ROUND(WJDX,2), ' KB') END AS FJDX, \n")
               .append(" WJLX AS FJHZ,SCR AS SCR,U_POWER.P_TO_CHAR(SCSJ,'yyyy-MM-dd') AS SCSJ \n")
               .append(" FROM T_PLATFORM_WJ_WJXX WHERE YWSJID=? \n");
        }
        // The filter clauses are appended after the dialect SELECT and before ORDER BY, so they
        // attach to the WHERE YWSJID=? clause.
        if (StringUtils.isNotEmpty(modid)) {
            sql.append(" AND LXDM = ? \n");
        }
        if (StringUtils.isNotEmpty(zlx)) {
            sql.append(" AND ZLXDM = ? \n");
        }
        sql.append(" ORDER BY SCSJ ASC \n");
        // Positional parameters must be added in the same order as the ? marks: appbh first, then
        // modid, then zlx. Each guard repeats the exact isNotEmpty test used when the SQL was
        // built, so the parameter count always matches.
        QueryHelper helper = new QueryHelper(sql.toString());
        helper.addParameter(Types.VARCHAR, appbh);
        if (StringUtils.isNotEmpty(modid)) {
            helper.addParameter(Types.VARCHAR, modid);
        }
        if (StringUtils.isNotEmpty(zlx)) {
            helper.addParameter(Types.VARCHAR, zlx);
        }
        // A null first argument to getListValue is used throughout this class for every query.
        List<DynaBean> dataList = dao.getListValue(null, helper);
        return JSONArray.fromObject(dataList);
    }

    /**
     * Same JSON shape as queryFjxx, but read from T_OA_WDSTORE keyed by APPBH, with the optional
     * filter on WDSX and ordering by creation time CJSJ.
     */
    public static JSONArray queryOldFjxx(String appbh, String modid) {
        JdbcDAO dao = new JdbcDAO();
        StringBuffer sql = new StringBuffer();
        if(dao.getDatabaseType().equals(DatabaseType.ORACLE)){
            // When WDDX already contains a 'B' or 'b' it is returned unchanged as the size label.
            // Otherwise it is treated as bytes. In the Oracle branch, 3145728 becomes
            // 3145728/1024/1024 = 3 and so "3 MB", 512 gives 0.5 KB and the below-1KB label, and
            // 204800 gives "200 KB".
            sql.append(" SELECT WDBH AS FJXH,WDMC AS FJMC,WDLJ AS FJPATH, \n")
               .append(" CASE WHEN (U_POWER.p_instr(WDDX,'B')>0 or U_POWER.p_instr(WDDX,'b')>0) THEN WDDX ELSE N''||( \n")
               .append("  CASE WHEN WDDX/1024/1024>=1 THEN Round(WDDX/1024/1024, 2) || ' MB' \n")
               .append("   WHEN WDDX/1024<1 THEN ' 小于1KB' \n")
               .append("   ELSE Round(WDDX/1024,2) || ' KB'   \n")
               .append("  END ) END AS FJDX,  \n")
               
               .append(" WDHZ AS FJHZ,CJR AS SCR,U_POWER.P_TO_CHAR(CJSJ,'yyyy-MM-dd') AS SCSJ \n")
               .append(" FROM T_OA_WDSTORE WHERE APPBH=? \n");
        }else if(dao.getDatabaseType().isMssql()){
            sql.append(" SELECT WDBH AS FJXH,WDMC AS FJMC,WDLJ AS FJPATH, \n")
               .append(" CASE WHEN (U_POWER.p_instr(WDDX,'B')>0 or U_POWER.p_instr(WDDX,'b')>0) THEN WDDX ELSE ( \n")
               .append("  CASE WHEN WDDX/1024/1024>=1 THEN CONVERT(varchar,Round(WDDX/1024/1024, 2), 1) + ' MB' \n")
               .append("   WHEN WDDX/1024<1 THEN ' 小于1KB' \n")
               .append("   ELSE CONVERT(varchar,Round(WDDX/1024, 2), 1) + ' KB'   \n")
               .append("  END ) END AS FJDX,  \n")
               
               .append(" WDHZ AS FJHZ,CJR AS SCR,U_POWER.P_TO_CHAR(CJSJ,'yyyy-MM-dd') AS SCSJ \n")
               .append(" FROM T_OA_WDSTORE WHERE APPBH=? \n");
        }else if(dao.getDatabaseType().equals(DatabaseType.MYSQL)){
            sql.append(" SELECT WDBH AS FJXH,WDMC AS FJMC,WDLJ AS FJPATH, \n")
               .append(" CASE WHEN (U_POWER.p_instr(WDDX,'B')>0 or U_POWER.p_instr(WDDX,'b')>0) THEN WDDX ELSE ( \n")
               .append("  CASE WHEN WDDX/1024/1024>=1 THEN CONCAT(ROUND(WDDX/1024/1024, 2), ' MB') \n")
               .append("   WHEN WDDX/1024<1 THEN ' 小于1KB' \n")
               .append("   ELSE CONCAT(ROUND(WDDX/1024, 2), ' KB')   \n")
               .append("  END ) END AS FJDX,  \n")
               .append(" WDHZ AS FJHZ,CJR AS SCR,U_POWER.P_TO_CHAR(CJSJ,'yyyy-MM-dd') AS SCSJ \n")
               .append(" FROM T_OA_WDSTORE WHERE APPBH=? \n");
        }
        // The modid filter here targets WDSX, unlike LXDM in queryFjxx.
        if (StringUtils.isNotEmpty(modid)) {
            sql.append(" AND WDSX = ? \n");
        }
        sql.append(" ORDER BY CJSJ ASC \n");
        QueryHelper helper = new QueryHelper(sql.toString());
        // appbh is always bound first, and modid second only when the WDSX clause was appended,
        // matching the order of the ? marks.
        helper.addParameter(Types.VARCHAR, appbh);
        if (StringUtils.isNotEmpty(modid)) {
            helper.addParameter(Types.VARCHAR, modid);
        }
        List<DynaBean> dataList = dao.getListValue(null, helper);
        return JSONArray.fromObject(dataList);
    }
    
    /**
     * Returns the related-business links whose source id LYYWXH equals ywxh. Each row carries the
     * target flow instance's YWXTBH as XH, the target id and description, the configured business
     * name, and the flow type's LXDM, LCJC and XQYMLJ.
     */
    public static JSONArray queryYwgl(String ywxh) {
    	JdbcDAO dao = new JdbcDAO();
    	StringBuffer ywglSql = new StringBuffer();
        // The joins are all INNER, so a link is dropped when its configuration, its target flow
        // instance (matched on SL.BH = MBYWXH), or an enabled (SFYX='1') T_EMOP_LCYSPZ row for the
        // instance's flow type is missing.
        ywglSql.append( "SELECT WTYPE.LXDM,WTYPE.LCJC,XQYMLJ,SL.YWXTBH AS XH,GX.MBYWXH,PZ.YWMC,GX.MBYWMS FROM T_PLATFORM_GLYQ_GLGX GX  "
        		      + "INNER JOIN T_PLATFORM_GLYQ_YWPZ PZ ON GX.MBYWPZXH=PZ.XH  "
        		      + "INNER JOIN T_WORKFLOW_GZLCSL SL ON SL.BH= GX.MBYWXH  "
        		      + "INNER JOIN T_EMOP_LCYSPZ WTYPE ON WTYPE.LCLX=SL.LCLXBH AND WTYPE.SFYX='1'  "
        		      + "WHERE LYYWXH = #YWXH# ");
    	NamedQueryHelper queryHelper = new NamedQueryHelper(ywglSql.toString());
        queryHelper.bindParameter("YWXH", Types.VARCHAR, ywxh);
        List<DynaBean> ywglList = dao.getListValue(null, queryHelper);
        return JSONArray.fromObject(ywglList);
    }

    /**
     * Builds the processing history of flow instance lcslbh as a three-part UNION ALL: a start
     * row, the ordinary steps, and an end row. The steps are then joined to user and organisation
     * tables to add the handler name CJR and department short name CLBM.
     */
    public static JSONArray queryFlowBlgc(String lcslbh) {
        // Free-flow instances keep their steps named '开始' and '结束' in the middle part, while
        // ordinary workflows exclude them there because the first and last parts already emit
        // them.
        boolean isFreeflow = FreeflowFactory.getManager().isFreeflowInstance(null, lcslbh);
        JdbcDAO dao = new JdbcDAO();
        // joinStr is the string concatenation operator for the non-MySQL case; MySQL instead wraps
        // the expression in CONCAT(...) using the isMysql flag.
        String joinStr = (dao.getDatabaseType()==DatabaseType.ORACLE)?"||":"+";
        boolean isMysql = dao.getDatabaseType()==DatabaseType.MYSQL;
        StringBuffer sql = new StringBuffer();
        sql.append(" SELECT BZBH,STEP,YH.YHMC CJR,JG.ZZJC CLBM,CLSJ,CLYJ,YJLX FROM ( \n");
        // The start row's sort key BZCJSJ is the creation time to the minute with ":00" appended,
        // and the end row gets ":59". Middle rows use real seconds, so within one minute the start
        // row sorts first and the end row last; for example, 09:30:00 comes before a step at
        // 09:30:12, which comes before 09:30:59.
        sql.append("   SELECT BZ.BZBH,'开始' STEP,CLR,BLBM,U_POWER.P_TO_CHAR(BZ.JSSJ,'yyyy-MM-dd HH24:mi') AS CLSJ," + (isMysql ? "CONCAT(" : "") + "U_POWER.P_TO_CHAR(BZ.CJSJ,'yyyy-MM-dd HH24:mi')");
        sql.append(isMysql ? "," : joinStr);
        sql.append("':00'" + (isMysql ? ")" : "") + " BZCJSJ,'' CLYJ,'0' YJLX \n");
        sql.append("     FROM V_WORKFLOW_BZXX BZ LEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZ.BZDYBH=BZDY.BZBH \n");
        // The same #LCSLBH# name appears in all three parts of the UNION and is bound once by name
        // further down.
        sql.append("   WHERE LCSLBH = #LCSLBH# AND BZDY.BZMC='开始' \n");
        sql.append(" UNION ALL \n");
        sql.append("   SELECT BZ.BZBH,(CASE WHEN BZ.SFZB='READER' THEN '传阅' ELSE BZDY.BZMC END) AS STEP, \n");
        sql.append("     CLR,BLBM,U_POWER.P_TO_CHAR(BZ.JSSJ,'yyyy-MM-dd HH24:mi') AS CLSJ,U_POWER.P_TO_CHAR(BZ.CJSJ,'yyyy-MM-dd HH24:mi:ss') BZCJSJ,   \n");
        // CLRYJ holds "prefix#####text"; the text after the five-character marker becomes CLYJ and
        // the prefix becomes the type column, with '0' when there is no marker. For example,
        // "A#####ok" yields CLYJ "ok".
        sql.append("     (CASE WHEN U_POWER.p_instr(BZ.CLRYJ,'#####')>0 THEN U_POWER.p_substr(BZ.CLRYJ,U_POWER.p_instr(BZ.CLRYJ,'#####')+5,U_POWER.p_length(BZ.CLRYJ)) ELSE BZ.CLRYJ END) AS CLYJ, \n");
        sql.append("     (CASE WHEN U_POWER.p_instr(BZ.CLRYJ,'#####')>0 THEN U_POWER.p_substr(BZ.CLRYJ,0,U_POWER.p_instr(BZ.CLRYJ,'#####')-1) ELSE '0' END) AS YJLXL \n");
        sql.append("   FROM V_WORKFLOW_BZXX BZ LEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZ.BZDYBH=BZDY.BZBH     ");
        sql.append(" \n   WHERE LCSLBH = #LCSLBH# ");
        // For ordinary workflows this condition removes rows named '开始' or '结束'; p_nvl turns a
        // missing definition name into '' so those rows are still kept.
        if(!isFreeflow){
            sql.append(" AND U_POWER.p_nvl(BZDY.BZMC,'')<>'开始' AND U_POWER.p_nvl(BZDY.BZMC,'')<>'结束'  \n");
        }
        sql.append(" UNION ALL \n");
        sql.append("   SELECT BZ.BZBH,'结束' STEP,CLR,BLBM,U_POWER.P_TO_CHAR(BZ.JSSJ,'yyyy-MM-dd HH24:mi') AS CLSJ," + (isMysql ? "CONCAT(" : "") + "U_POWER.P_TO_CHAR(BZ.CJSJ,'yyyy-MM-dd HH24:mi')");
        sql.append(isMysql ? "," : joinStr);
        sql.append("':59'" + (isMysql ? ")" : "") + " BZCJSJ,'' CLYJ,'0' YJLX \n");
        sql.append("     FROM V_WORKFLOW_BZXX BZ LEFT JOIN T_WORKFLOW_LCBZDY BZDY ON BZ.BZDYBH=BZDY.BZBH \n");
        sql.append("   WHERE LCSLBH = #LCSLBH# AND BZDY.BZMC='结束' \n");
        // LEFT JOINs keep steps whose handler or department is not found, leaving CJR or CLBM
        // empty instead of dropping the row.
        sql.append(" ) B LEFT JOIN T_ADMIN_RMS_YH YH ON B.CLR=YH.YHID   \n");
        sql.append("     LEFT JOIN T_ADMIN_RMS_ZZJG JG ON B.BLBM = JG.ZZBH    \n");
        // The order is by the synthetic BZCJSJ first, then by finish time CLSJ to break ties.
        sql.append("     ORDER BY B.BZCJSJ ASC,CLSJ ASC   \n");
        NamedQueryHelper queryHelper = new NamedQueryHelper(sql.toString());
        queryHelper.bindParameter("LCSLBH", Types.VARCHAR, lcslbh);
        List<DynaBean> dataList = dao.getListValue(null, queryHelper);
        return JSONArray.fromObject(dataList);
    }

    /**
     * Returns the id of the history step the current user may revoke in instance lcslbh, or null.
     * A candidate is a history step handled by the current user whose definition has SFKYCH='1'
     * and which is a parent, through T_WORKFLOW_DQBZGX, of a non-READER current step in one of the
     * listed active states.
     */
    public static String getWorkFlowCanRevokeStepId(String lcslbh) {
        String canRevokeStepId = null;
        JdbcDAO dao = new JdbcDAO();
        // 判断当前环节是否可以撤回
        NamedQueryHelper queryHelper = new NamedQueryHelper();
        // LSNUM counts T_WORKFLOW_LCLSBZGX rows that have the candidate as parent FBZBH; the check
        // below uses it to decide whether the step can still be taken back.
        String dbrwSql = new StringBuffer()
            .append(" SELECT LSBZ.*,(SELECT COUNT(0) FROM T_WORKFLOW_LCLSBZGX WHERE FBZBH=LSBZ.BZBH) AS LSNUM FROM T_WORKFLOW_LSBZ LSBZ LEFT JOIN T_WORKFLOW_LCBZDY DY ON DY.BZBH=LSBZ.BZDYBH \n")
            .append("  WHERE DY.SFKYCH='1' AND CLR=#CLR# AND LSBZ.BZBH IN (    \n")
            .append(" SELECT FBZBH FROM T_WORKFLOW_DQBZGX WHERE BZBH IN (  \n")
            .append("  SELECT BZBH FROM T_WORKFLOW_DQBZ WHERE LCSLBH=#LCSLBH# AND SFZB!='READER'  \n")
            .append(" AND (DQZT='Underway' OR DQZT='WaitFeedback' OR DQZT='SomeFeedback' OR DQZT='AllFeedback' OR DQZT='AlreadyFeedback')  \n")
            .append(" ) )   \n").toString();
        queryHelper.setUsql(dbrwSql);
        queryHelper.bindParameter("CLR", Types.VARCHAR, ActionHelper.getShareId());
        queryHelper.bindParameter("LCSLBH", Types.VARCHAR, lcslbh);
        List<DynaBean> dbrwList = dao.getListValue(null, queryHelper);

        // Exactly one candidate is required. Zero candidates, or several (for example two earlier
        // steps by the same user feeding current steps), both leave the result null.
        if (dbrwList != null && dbrwList.size() == 1) {
            DynaBean revokeBean = dbrwList.get(0);
            // 判断撤回环节是否可再次撤回
            int lsNum = BeanUtils.getInteger(revokeBean, "LSNUM");
            // With LSNUM 0 the step's BZBH is returned; any positive count keeps null.
            if (lsNum == 0)
                canRevokeStepId = BeanUtils.getString(revokeBean, "BZBH");
        }
        return canRevokeStepId;
    }

    /**
     * Returns null for every input, so callers get the same value as when nothing can be revoked.
     */
    public static String getFreeFlowCanRevokeStepId(String lcslbh) {
        return null;
    }
    
    /**
     * 获取工作流当前步骤拥有的电子动作
     * 
     * @param stepDefId 步骤定义id
     * @return JSONArray
     */
    public static JSONArray getWorkflowMobileActions(String stepDefId) {
        JSONArray actionArray = new JSONArray();
        JdbcDAO dao = new JdbcDAO();
        NamedQueryHelper queryHelper = new NamedQueryHelper();
        // Only actions enabled overall (SFYX='1') and flagged SFYXSJCL='1' are listed. They come
        // in step-level PXH order, and each row exposes the step-action relation id as DZGXBH
        // along with the SFZD and SFBXCL flags.
        String actionSql = new StringBuffer()
            .append(" SELECT BZDZ.GXBH DZGXBH,LCDZ.DZBH,LCDZ.YDDLJ,LCDZ.DZMC,BZDZ.SFZD,BZDZ.SFBXCL \n")
            .append(" FROM T_WORKFLOW_LCDYDZ LCDZ JOIN T_WORKFLOW_BZDYDZ BZDZ ON LCDZ.DZBH = BZDZ.DZBH \n")
            .append(" WHERE LCDZ.SFYXSJCL = '1' AND LCDZ.SFYX='1' AND BZDZ.BZBH = #BZDYBH# ORDER BY BZDZ.PXH ASC \n").toString();
        queryHelper.setUsql(actionSql);
        queryHelper.bindParameter("BZDYBH", Types.VARCHAR, stepDefId);
        List<DynaBean> actionBeans = dao.getListValue(null, queryHelper);
        // The JSONArray created at the top is replaced here by the converted query result.
        actionArray = JSONArray.fromObject(actionBeans);
        return actionArray;
    }
    
    /**
     * 判断自由流程是否存在未完成的必须处理动作
     * 
     * @param freeflowDefId 自由流程定义id
     * @param freeflowId 自由流程实例id
     * @param stepId 自由流程步骤id
     * @return boolean
     */
    public static boolean isExistUnfinishedActionForFreeflow(String freeflowDefId, String freeflowId, String stepId) {
        // Starts false and is only ever set to true, so one unfinished applicable action is
        // enough. The loop keeps running through the remaining actions and roles without changing
        // the answer.
        boolean result = false;
        JdbcDAO dao = new JdbcDAO();
        NamedQueryHelper queryHelper = new NamedQueryHelper();
        // Only enabled actions marked as mandatory (SFBXCL='1') of the free-flow definition are
        // checked.
        queryHelper.setUsql("SELECT * FROM T_WORKFLOW_ZYLC_DZDY WHERE SFYX='1' AND SFBXCL='1' AND LCBH=#LCBH# ");
        queryHelper.bindParameter("LCBH", Types.VARCHAR, freeflowDefId);
        List<DynaBean> actionBeans = dao.getListValue(null, queryHelper);
        if (!BeanUtils.emptyCollection(actionBeans)) {
            for (DynaBean bean : actionBeans) {
                String actionId = BeanUtils.getString(bean, "BH");
                // BXCLFS decides the completion scope passed to isExistFlowDzwcqk: "ONE" means a
                // completion anywhere in the instance counts; any other value requires one in this
                // step.
                String bxclfs = BeanUtils.getString(bean, "BXCLFS");
                // 如果是全体处理
                if ("1".equals(BeanUtils.getString(bean, "SFTY"))) {
                    if (!FlowUtils.isExistFlowDzwcqk(freeflowId, stepId, actionId, bxclfs)) {
                        result = true;
                    }
                } else {
                    // JSBH is a comma-separated list of role ids. A null list means the action
                    // applies to nobody, so it never sets the result.
                    String roleIds = BeanUtils.getString(bean, "JSBH");
                    if (roleIds != null) {
                        String[] roleArr = roleIds.split(",");
                        for (String role : roleArr) {
                            // The current user holds the role when a T_WORKFLOW_ZYLC_JSYYH row
                            // exists for this role and user id. The completion check then runs
                            // once per matching role, which can repeat it for the same action.
                            NamedQueryHelper query = new NamedQueryHelper("SELECT * FROM T_WORKFLOW_ZYLC_JSYYH WHERE JSBH=#JSBH# AND YHID=#YHID# ");
                            query.bindParameter("JSBH", Types.VARCHAR, role);
                            query.bindParameter("YHID", Types.VARCHAR, ActionHelper.getShareId());
                            if (!BeanUtils.emptyCollection(dao.getListValue(null, query))) {
                                if (!FlowUtils.isExistFlowDzwcqk(freeflowId, stepId, actionId, bxclfs)) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * 判断自由流程必须完成动作是否已被处理
     * 
     * @param freeflowId 自由流程id
     * @param stepId 自由流程步骤id
     * @param actionId 自由流程动作id
     * @param bxclfs 必须处理方式
     * @return boolean
     */
    public static boolean isExistFlowDzwcqk(String freeflowId, String stepId, String actionId, String bxclfs) {
        // Returns true when a T_WORKFLOW_DZWCQK completion row exists for actionId. The scope
        // depends on bxclfs: "ONE" searches every step of instance freeflowId, and anything else,
        // including null, searches only stepId.
        boolean result = false;
        JdbcDAO dao = new JdbcDAO();
        // 判断是否需要全部处理
        if ("ONE".equals(bxclfs)) {
            // The step ids of the instance come from V_WORKFLOW_BZXX filtered by LCSLBH, so a
            // completion recorded in any earlier or parallel step of the same instance satisfies
            // the "ONE" mode.
            String sql = new StringBuffer().append(" SELECT * FROM T_WORKFLOW_DZWCQK WHERE DZGXBH = #ACTIONID# ")
                .append(" AND BZBH IN (SELECT BZBH FROM V_WORKFLOW_BZXX WHERE LCSLBH=#LCSLBH# )").toString();
            NamedQueryHelper queryHelper = new NamedQueryHelper(sql);
            queryHelper.bindParameter("ACTIONID", Types.VARCHAR, actionId);
            queryHelper.bindParameter("LCSLBH", Types.VARCHAR, freeflowId);
            if (!BeanUtils.emptyCollection(dao.getListValue(null, queryHelper))) {
                result = true;
            }
        } else {
            // In per-step mode freeflowId is not used; only the step id and the action id decide
            // the result.
            NamedQueryHelper queryHelper = new NamedQueryHelper("SELECT * FROM T_WORKFLOW_DZWCQK WHERE BZBH = #BZBH# AND DZGXBH = #ACTIONID# ");
            queryHelper.bindParameter("BZBH", Types.VARCHAR, stepId);
            queryHelper.bindParameter("ACTIONID", Types.VARCHAR, actionId);
            if (!BeanUtils.emptyCollection(dao.getListValue(null, queryHelper))) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 获取自由流程当前用户可用的移动端动作
     * 
     * @return JSONArray
     */
    public static JSONArray getFreeflowMobileActions(String freeflowDefId, String stepId) {
        // Each entry uses the keys BZBH, DZGXBH, DZMC and YDDLJ. DZGXBH is filled from the
        // action's own BH and BZBH from the stepId argument, since free-flow actions are defined
        // per flow, not per step.
        JSONArray actionArray = new JSONArray();
        JdbcDAO dao = new JdbcDAO();
        NamedQueryHelper queryHelper = new NamedQueryHelper();
        // Only enabled actions that have a YDDLJ value are offered, in PXH order.
        queryHelper.setUsql("SELECT * FROM T_WORKFLOW_ZYLC_DZDY WHERE YDDLJ IS NOT NULL AND SFYX='1' AND LCBH=#LCBH# ORDER BY PXH ASC");
        queryHelper.bindParameter("LCBH", Types.VARCHAR, freeflowDefId);
        List<DynaBean> actionBeans = dao.getListValue(null, queryHelper);
        if (!BeanUtils.emptyCollection(actionBeans)) {
            for (DynaBean bean : actionBeans) {
                // 如果是全体处理
                if ("1".equals(BeanUtils.getString(bean, "SFTY"))) {
                    JSONObject actionObj = new JSONObject();
                    actionObj.put("BZBH", stepId);
                    actionObj.put("DZGXBH", BeanUtils.getString(bean, "BH"));
                    actionObj.put("DZMC", BeanUtils.getString(bean, "DZMC"));
                    actionObj.put("YDDLJ", BeanUtils.getString(bean, "YDDLJ"));
                    actionArray.add(actionObj);
                } else {
                    String roleIds = BeanUtils.getString(bean, "JSBH");
                    // A null JSBH skips the action entirely for non-universal actions.
                    if (roleIds != null) {
                        String[] roleArr = roleIds.split(",");
                        for (String role : roleArr) {
                            NamedQueryHelper query = new NamedQueryHelper("SELECT * FROM T_WORKFLOW_ZYLC_JSYYH WHERE JSBH=#JSBH# AND YHID=#YHID# ");
                            query.bindParameter("JSBH", Types.VARCHAR, role);
                            query.bindParameter("YHID", Types.VARCHAR, ActionHelper.getShareId());
                            if (!BeanUtils.emptyCollection(dao.getListValue(null, query))) {
                                JSONObject actionObj = new JSONObject();
                                actionObj.put("BZBH", stepId);
                                actionObj.put("DZGXBH", BeanUtils.getString(bean, "BH"));
                                actionObj.put("DZMC", BeanUtils.getString(bean, "DZMC"));
                                actionObj.put("YDDLJ", BeanUtils.getString(bean, "YDDLJ"));
                                actionArray.add(actionObj);
                                // The break stops at the first role the user holds, so each action
                                // is added at most once even when the user holds several of its
                                // roles.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return actionArray;
    }

    /**
     * Builds the "from whom" text and parent opinions for free-flow step stepId, reading parent
     * steps from T_WORKFLOW_LSBZ through T_WORKFLOW_DQBZGX. The result has the same keys as
     * getWorkflowOpinionInfo, with isFreeflow set to true.
     */
    public static JSONObject getFreeflowOpinionInfo(String stepId) {
        JSONObject jsonObj = new JSONObject();

        JdbcDAO dao = new JdbcDAO();
        // 判断当前是否是传阅，来判断上一环节是否转办
        QueryHelper query = new QueryHelper("SELECT * FROM T_WORKFLOW_DQBZ WHERE BZBH = ? ");
        query.addParameter(Types.VARCHAR, stepId);
        DynaBean dqbzBean = dao.getSingleRow(null, query);
        // A current step whose SFZB is READER is a copy to a reader, so the suffix becomes the
        // copy wording; every other value gives the forwarding wording.
        boolean isReader = "READER".equals(BeanUtils.getString(dqbzBean, "SFZB"));

        String processName = (isReader ? "】抄送" : "】转交");
        // Free-flow steps have no definition description, so stepName is given a null value
        // instead of a step name.
        jsonObj.put("stepName", null);

        StringBuffer source = new StringBuffer("");
        boolean isShow = false;
        JSONArray opinionArray = new JSONArray();
        String sql = " SELECT * FROM T_WORKFLOW_LSBZ WHERE BZBH IN (SELECT FBZBH FROM T_WORKFLOW_DQBZGX WHERE BZBH=#BZBH# ) ORDER BY JSSJ ASC ";
        NamedQueryHelper queryHelper = new NamedQueryHelper(sql);
        queryHelper.bindParameter("BZBH", Types.VARCHAR, stepId);
        // Parents come back ordered by finish time JSSJ, which sets the order of names in
        // taskSource and of entries in opinions.
        List<DynaBean> pbzLists = dao.getListValue(null, queryHelper);

        if (!BeanUtils.emptyCollection(pbzLists)) {
            for (DynaBean bean : pbzLists) {
                // Parents whose handler CLR is not found in JDBCUsersCache are skipped completely:
                // no name and no opinion entry.
                IUser user = JDBCUsersCache.getInstance().getUser(BeanUtils.getString(bean, "CLR"));
                if (user != null) {
                    // The first name opens the text with "由【", and later names are joined with
                    // '、'. With handlers A and B and a forwarding step the result is "由【A、B】转交".
                    if (StringUtils.isEmpty(source.toString()))
                        source.append("由【").append(user.getUserName());
                    else
                        source.append('、').append(user.getUserName());
                    JSONObject opinionObj = new JSONObject();
                    String opinion = BeanUtils.getString(bean, "CLRYJ");
                    if (StringUtils.isNotEmpty(opinion)) {
                        // isShow turns true as soon as any parent has a non-empty opinion, even if
                        // only the type prefix is present.
                        isShow = true;
                        int index = opinion.indexOf("#####");
                        // substring(index + 5) skips the five-character "#####" marker; for
                        // "X#####ok" the index is 1 and the kept text is "ok". Opinions without
                        // the marker stay as they are.
                        if (index != -1)
                            opinion = opinion.substring(index + 5);
                    }
                    opinionObj.put("clyj", opinion);
                    opinionObj.put("clr", user.getUserName());
                    Date jssj = BeanUtils.getDateValue(bean, "JSSJ");
                    if (jssj != null) {
                        // The time is formatted as yyyy-MM-dd HH:mm; a parent with no JSSJ gets no
                        // clsj key.
                        opinionObj.put("clsj", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(BeanUtils.getDateValue(bean, "JSSJ")));
                    }
                    opinionArray.add(opinionObj);
                }
            }
        }
        String taskSource = source.toString();
        // When no parent handler was resolved, a fixed "source not found" message replaces the
        // name list and no suffix is appended.
        jsonObj.put("taskSource", (StringUtils.isEmpty(taskSource) ? "未找到对应的来源信息！"
            : taskSource + processName));
        jsonObj.put("opinions", opinionArray);
        jsonObj.put("isShow", isShow);
        jsonObj.put("isFreeflow", true);
        return jsonObj;
    }

    /**
     * Workflow counterpart of getFreeflowOpinionInfo: the parents and the step description come
     * from stepInfo instead of SQL, with the same output keys and isFreeflow false.
     */
    public static JSONObject getWorkflowOpinionInfo(WorkflowStepInfo stepInfo) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("stepName", stepInfo.getStepDef().getStepDesc());

        StringBuffer source = new StringBuffer("");
        boolean isShow = false;
        JSONArray opinionArray = new JSONArray();

        List<WorkflowStep> pbzLists = stepInfo.getParents();
        String scfs = stepInfo.getStep().getGenerateType();
        String processName = "】转交";
        // A step generated by "sendback" uses the return wording. A READER process type is checked
        // afterwards and overrides it with the copy wording.
        if ("sendback".equals(scfs)) {
            processName = "】退回";
        }
        boolean isCopyReader = ProcessType.READER.equals(stepInfo.getStep().getProcessType());
        if (isCopyReader) {
            processName = "】抄送";
        }

        for (WorkflowStep step : pbzLists) {
            IUser user = JDBCUsersCache.getInstance().getUser(step.getProcesser());
            if (user != null) {
                if (StringUtils.isEmpty(source.toString()))
                    source.append("由【").append(user.getUserName());
                else
                    source.append('、').append(user.getUserName());
                JSONObject opinionObj = new JSONObject();
                // For a copy-to-reader step every parent entry shows the current step's own
                // remark. Otherwise each parent's description is used, then split at the "#####"
                // marker the same way as in the free-flow version.
                String opinion = isCopyReader ? stepInfo.getStep().getRemark() : step.getDescription();
                if (StringUtils.isNotEmpty(opinion)) {
                    isShow = true;
                    int index = opinion.indexOf("#####");
                    if (index != -1)
                        opinion = opinion.substring(index + 5);
                }
                opinionObj.put("clyj", opinion);
                opinionObj.put("clr", user.getUserName());
                // Parents that are still current steps have no finish time, so clsj is only filled
                // for finished parents from getEnd().
                if (!step.isCurrentStep())
                    opinionObj.put("clsj", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(step.getEnd()));
                opinionArray.add(opinionObj);
            }
        }

        String taskSource = source.toString();
        jsonObj.put("taskSource", (StringUtils.isEmpty(taskSource) ? "未找到对应的来源信息！"
            : taskSource + processName));
        jsonObj.put("opinions", opinionArray);
        jsonObj.put("isShow", isShow);
        jsonObj.put("isFreeflow", false);
        return jsonObj;
    }

    // ----------------------------下一环节信息 Start----------------------------//

    /**
     * 获取工作流图形步骤下一步骤步骤可选
     * 
     * @param stepInfo
     * @return JSONArray
     */
    @SuppressWarnings("unchecked")
    public static JSONArray getWorkflowNextStepSteps(WorkflowStepInfo stepInfo) {
        // For each transition target of the current step, the entry holds the step definition id,
        // its description, its process type and a defaultUser array of userId/userName pairs.
        JSONArray stepArray = new JSONArray();
        // 结束环节不能够再转交
        if (stepInfo.getStepDef().noNextStep()) {
            return stepArray;
        }

        // 取转移对象
        WorkflowTransition transition = com.fenrito.platform.workflow.service.WorkflowUtils
            .getWorkflowTransition(stepInfo.getStepId());

        Iterator<WorkflowStepPreTransition> iter = transition.getChildrens().iterator();
        while (iter.hasNext()) {
            WorkflowStepPreTransition pre = iter.next();
            // 会签、会办环节不作为转交入口
            if (pre.getDefinition().isCountersignStep() || pre.getDefinition().isJointProcessStep())
                continue;
            // The countersign/joint-process check above runs before anything is built, so those
            // groups never appear as targets here; getWorkflowHqhbStepDefinition handles them.
            IWorkflowStepDefinition stepDef = pre.getDefinition();
            WorkflowProcessersDefinition wpd = stepDef.getProcDefinition();
            JSONObject stepObj = new JSONObject();
            stepObj.put("stepDefId", stepDef.getStepId());
            stepObj.put("stepName", stepDef.getStepDesc());
            stepObj.put("procType", wpd.getProcessType());

            // 获取默认办理人员
            List<IUser> users = null;
            // The Groups select type takes the definition's default users; any other select type
            // lists every candidate processor. Both are resolved against the current user's
            // department and the target's workflow and step.
            if (wpd.getSelectType() == ProcesserSelectType.Groups) {
                users = wpd.getDefaultUsers(
                    ActionHelper.getShareDepartment(), pre.getWorkflow(), pre.getWorkflowStep());
            } else {
                users = wpd.listProcesser(ActionHelper.getShareDepartment(), pre.getWorkflow(), pre
                    .getWorkflowStep());
            }
            JSONArray defaultUserArr = new JSONArray();
            if (users != null && users.size() > 0) {
                for (IUser u : users) {
                    JSONObject userObj = new JSONObject();
                    userObj.put("userId", u.getUserId());
                    userObj.put("userName", u.getUserName());
                    defaultUserArr.add(userObj);
                    // For a SINGLE_MASTER target the loop stops after the first user, so
                    // defaultUser holds at most one entry; other process types list every user
                    // returned.
                    if (wpd.getProcessType() == ProcessType.SINGLE_MASTER)
                        break;
                }
            }
            stepObj.put("defaultUser", defaultUserArr);
            stepArray.add(stepObj);
        }
        return stepArray;
    }

    /**
     * 获取工作每个环节的id和名称
     * 
     * @param stepInfo
     * @return JSONArray
     */
    public static JSONArray getWorkflowAllSteps(WorkflowStepInfo stepInfo) {
        // Lists every step definition of the workflow except the one being handled and the last
        // step, in the order getSteps returns them. Each entry has the same stepDefId, stepName
        // and procType keys as getWorkflowNextStepSteps but no default users.
        JSONArray stepArray = new JSONArray();
        List<IWorkflowStepDefinition> stepList = stepInfo.getWorkflowDef().getSteps();
        for (IWorkflowStepDefinition stepDef : stepList) {
            JSONObject stepObj = new JSONObject();
            // 当前步骤定义id与现在办理步骤定义id比较 或者是结束环节不能返回
            if (stepInfo.getStepDefId().equals(stepDef.getStepId()) || stepDef.isLastStep()) {
                continue;
            }
            stepObj.put("stepDefId", stepDef.getStepId());
            stepObj.put("stepName", stepDef.getStepDesc());
            stepObj.put("procType", stepDef.getProcDefinition().getProcessType());

            stepArray.add(stepObj);
        }
        return stepArray;
    }

    /**
     * 取得步骤的意见类型
     * 
     * @param stepInfo
     * @return JSONArray
     */
    @SuppressWarnings("unchecked")
    public static JSONArray getWorkflowOpinionTypes(WorkflowStepInfo stepInfo) {
        JSONArray yjlxArray = new JSONArray();
        // The config value switches signatures off only when it is exactly "0"; a missing (null)
        // value leaves each type's own flag in effect.
        String signType = Toolkit.getConfigValue("bd.sys.config.mobile.signature.type");
        List<WorkflowOpinionType> types = WorkflowFactory.getStepOpinionTypes(stepInfo.getWorkflowDefId(), stepInfo.getStepDefId());
        if (!BeanUtils.emptyCollection(types)) {
            for (WorkflowOpinionType type : types) {
                JSONObject yjlx = new JSONObject();
                yjlx.put("typeCode", type.getTypeCode());
                yjlx.put("typeName", type.getTypeName());
                String temp = "0";
                // typeSignFlag is "1" only when the config is not "0" and the type's flag is "1".
                // For example, config "1" with type flag "1" gives "1", config "0" with type flag
                // "1" gives "0", and type flag null gives "0".
                if (!"0".equals(signType)) {
                    if ("1".equals(type.getTypeSignFlag())) {
                        temp = "1";
                    } else {
                        temp = "0";
                    }
                }else{
                    temp = "0";
                }
                yjlx.put("typeSignFlag", temp);
                yjlxArray.add(yjlx);
            }
        }
        return yjlxArray;
    }

    /**
     * 获取工作当前的快捷意见
     * 
     * @param flowDefId
     * @return JSONArray
     */
    @SuppressWarnings("unchecked")
    public static JSONArray getflowKjyj(String flowDefId) {
        JSONArray kjyjArray = new JSONArray();
        // Shortcut opinions are cached per workflow definition and user under the key flowDefId +
        // "_" + user id; for example, definition "WF1" and user "U7" read the list "WF1_U7".
        List<SystemCode> kjyjList = SystemKjjCache.getInstance().getSystemCodeList(
            flowDefId + "_" + ActionHelper.getShareId());

        // An empty or missing list yields an empty JSON array instead of null.
        if (!BeanUtils.emptyCollection(kjyjList)) {
            for (SystemCode yj : kjyjList) {
                JSONObject kjyjObj = new JSONObject();
                kjyjObj.put("codeId", yj.getCodeId());
                kjyjObj.put("value", yj.getValue());

                kjyjArray.add(kjyjObj);
            }
        }
        return kjyjArray;
    }

    /**
     * 获取工作流当前环节的签章数据
     * 
     * @param stepDef
     * @return JSONObject
     */
    public static JSONObject getWorkflowSignatureData(IWorkflowStepDefinition stepDef) {
        JSONObject qzObject = new JSONObject();
        // The three texts are copied straight from the step definition, so null values stay null
        // in the JSON.
        qzObject.put("signatureDesc", stepDef.getSignatureDesc());
        qzObject.put("agreeDesc", stepDef.getAgreeDesc());
        qzObject.put("noAgreeDesc", stepDef.getNoAgreeDesc());
        return qzObject;
    }

    /**
     * 获取工作流当前步骤可退回的已完成步骤
     * 
     * @param stepInfo
     * @return JSONArray
     */
    public static JSONArray getWorkflowSendBackSteps(WorkflowStepInfo stepInfo) {
        JSONArray sendBackSteps = new JSONArray();
        IWorkflow workflow = stepInfo.getWorkflow();
        // 取父步骤
        List<WorkflowStep> parents = workflow.loadParentSteps(null, stepInfo.getStepId());
        // canGoBackStepDefIds restricts which parent definitions may be returned to; an empty
        // value allows every parent.
        String canGoBackStepDefIds = stepInfo.getStep().getDefinition().getCanGoBackStepDefIds();
        for (WorkflowStep pstep : parents) {
            //父环节不能是会签组内环节
            if (pstep.getDefinition().isCountersignStep() || pstep.getDefinition().isJointProcessStep())
                continue;
            // 没有退回可选配置，或者当前的父步骤在退回可选范围内，则可作为退回环节
            if (StringUtils.isEmpty(canGoBackStepDefIds) || canGoBackStepDefIds.indexOf(pstep.getStepDefId()) != -1) {
                JSONObject stepObj = new JSONObject();
                stepObj.put("stepId", pstep.getStepId());
                stepObj.put("stepDefId", pstep.getStepDefId());
                stepObj.put("stepName", pstep.getDefinition().getStepDesc());
                stepObj.put("stepProcesser", pstep.getProcesser());
                IUser user = JDBCUsersCache.getInstance().getUser(pstep.getProcesser());
                // A parent whose processor is not found in JDBCUsersCache still appears, with a
                // fixed unknown-name label instead of a name.
                stepObj.put("stepProcesserName", user != null ? user.getUserName() : "未知姓名");
                sendBackSteps.add(stepObj);
            }
        }
        return sendBackSteps;
    }
    
    /**
     * 获取会签(HQ)或会办(HB)组内的环节定义
     * 
     * @param stepInfo
     * @param type HQ 或 HB
     * @return IWorkflowStepDefinition
     */    
    public static IWorkflowStepDefinition getWorkflowHqhbStepDefinition(WorkflowStepInfo stepInfo,String type) {
        // Stays null unless the current step is a master-type step and a countersign (type "HQ")
        // or joint-process (type "HB") target exists in its transition; any other type string also
        // returns null.
        IWorkflowStepDefinition childDef = null;
        // 取转移对象
        WorkflowTransition transition = com.fenrito.platform.workflow.service.WorkflowUtils
            .getWorkflowTransition(stepInfo.getStepId());

        // 主协办才可以启动会签或者会办
        if (stepInfo.getProcessType().isMaster()) {
            // The command copies the workflow, step, processor and process type from stepInfo so
            // the console can prepare the group transition for this exact step.
            WorkflowCommand command = new WorkflowCommand();
            command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
            command.setWorkflowId(stepInfo.getWorkflowId());
            command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
            command.setStepId(stepInfo.getStepId());
            command.setStepDefineId(stepInfo.getStepDefId());
            command.setProcesser(stepInfo.getProcesser());
            command.setProcessType(stepInfo.getProcessType());
            WorkflowConsole console = WorkflowConsole.getInstance();
            // 查询会签组内的环节
            for (Iterator iterator = transition.getChildrens().iterator(); iterator.hasNext();) {
                WorkflowStepPreTransition pre = (WorkflowStepPreTransition) iterator.next();
                // Only the first matching countersign target is used. Its definition id goes in
                // the childId attribute, and the definition of the first child of the prepared
                // transition is taken as the in-group step.
                if ("HQ".equals(type) && pre.getDefinition().isCountersignStep()) {
                    command.setAttribute("childId", pre.getDefinition().getStepId());
                    // 获取会签组内环节定义
                    WorkflowTransition trans = console.prepareCountersign(command);
                    childDef = trans.getChildrens().get(0).getDefinition();
                    break;
                }
                if ("HB".equals(type) && pre.getDefinition().isJointProcessStep()) {
                    command.setAttribute("childId", pre.getDefinition().getStepId());
                    // Same as the countersign case but through prepareJointProcess; the break
                    // means at most one group is prepared per call.
                    WorkflowTransition trans = console.prepareJointProcess(command);
                    childDef = trans.getChildrens().get(0).getDefinition();
                    break;
                }
            }
        }
        return childDef;
    }
    
    /**
     * 获取默认反馈人
     * @param stepInfo
     * @param childDef
     * @return
     */
    public static JSONObject getDefaultFeedbackUser(WorkflowStepInfo stepInfo,IWorkflowStepDefinition childDef) {
        // Returns the userId/userName of the user who should receive feedback from a countersign
        // or joint-process child step, and can take the definition returned by
        // getWorkflowHqhbStepDefinition.
        JSONObject userObj = new JSONObject();
        IUser user = JDBCUsersCache.getInstance().getUser(stepInfo.getProcesser());
        // The current step's processor is the default; it is used whenever no feedback user is
        // configured or the configured value does not resolve.
        String feedbackUserId = user.getUserId();
      //如果有定义默认的反馈人，取配置中的
        if (childDef.getFeedbackUserType() != null && !StringUtils.isEmpty(childDef.getFeedbackUserId())) {
            // Select means the configured value is a literal user id and replaces the default.
            if (childDef.getFeedbackUserType() == ProcesserSelectType.Select) {
                feedbackUserId = childDef.getFeedbackUserId();
            } else if (childDef.getFeedbackUserType() == ProcesserSelectType.Parameter) {
                // Parameter means the configured value is an expression; it is parsed against an
                // environment bound to this workflow, and an empty result keeps the default
                // processor.
                WorkflowEnvironment we = new WorkflowEnvironment();
                we.setWorkflow(stepInfo.getWorkflow());
                // 转换表达式
                String tempUser = we.parse(childDef.getFeedbackUserId());
                if (!StringUtils.isEmpty(tempUser)) {
                    feedbackUserId = tempUser;
                }
            }
        }
        userObj.put("userId", feedbackUserId);
        IUser feedbackUser = JDBCUsersCache.getInstance().getUser(feedbackUserId);
        // A feedback user id that is not in the cache still returns its id, with the fixed
        // unknown-name label as userName.
        userObj.put("userName", feedbackUser != null ? feedbackUser.getUserName() : "未知姓名");
        return userObj;
        
    }
    //----------------------------下一环节信息 End----------------------------//
    
    /**
     * 获取意见类型数量
     * @param lcslbh
     * @return
     */
    public static JSONArray getYjlx(String lcslbh) {
        // Counts, per enabled opinion type of the instance's flow type, the history steps of
        // instance lcslbh whose CLRYJ starts with that type code. This relies on opinions being
        // stored as code, then "#####", then text.
        JdbcDAO dao = new JdbcDAO();
        String temp = "";
        // temp is the concatenation operator used for the LIKE pattern; the MySQL branch builds
        // the pattern with CONCAT instead. For type code "A" and Oracle the pattern is YJLXDM ||
        // '%', so "A#####ok" is counted.
        if(dao.getDatabaseType().equals(DatabaseType.ORACLE)){
            temp = "||";
        }else if(dao.getDatabaseType().isMssql()){
            temp = "+";
        }
        String yjlxSql = new StringBuffer()
             .append(" SELECT YJLX.YJLXDM,YJLX.YJLXMC \n")
             .append("  ,(SELECT count(*) FROM T_WORKFLOW_LSBZ LSBZ WHERE LSBZ.LCSLBH= GZLCSL.BH AND LSBZ.CLRYJ LIKE " + (dao.getDatabaseType().equals(DatabaseType.MYSQL) ? "CONCAT(YJLX.YJLXDM, '%')" : "YJLX.YJLXDM  "+temp+"  '%'") + " ) AS NUM \n")
             .append("      FROM T_WORKFLOW_LCYJLXDY YJLX \n")
             .append("       LEFT JOIN T_WORKFLOW_GZLCSL  GZLCSL ON GZLCSL.BH=#LCSLBH# \n")
             .append("     WHERE YJLX.SFYX = '1' \n")
             .append("     AND YJLX.LCLXBH=GZLCSL.LCLXBH\n")
             .append("     ORDER BY YJLX.PXH ASC \n").toString();
           NamedQueryHelper queryHelper = new NamedQueryHelper(yjlxSql);
           queryHelper.bindParameter("LCSLBH", Types.VARCHAR, lcslbh);
           List<DynaBean> yjlxList = dao.getListValue(null, queryHelper);
           return JSONArray.fromObject(yjlxList);

    }
}
