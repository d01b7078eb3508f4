/*
 * Manages work delegation for the signed-in user taken from ActionHelper.getShareId(). Delegation
 * records live in T_ADMIN_RMS_WTJLB, per-step delegations in T_ADMIN_RMS_WTRW, and the user's flag
 * and date window in T_ADMIN_RMS_YH. Each writing method opens one connection with auto-commit
 * off, runs all its statements, commits, rolls back on any exception, and closes the connection in
 * finally. Step handlers are changed through updateCurrentWorkflowStepProcesser on that same
 * connection, so the change commits or rolls back with the table rows. The query methods fill
 * placeholders in named queries through ServiceHelper and write the result text to the response.
 */
package com.fenrito.platform.workflow.service;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
 * 描述：委托工作音信逻辑层
 */
public class DelegateService {

    /**
     * 描述：保存委托信息
     *
     * @param request
     * @param response 外部传递的request和response
     * @throws IOException
     */
    public void saveDelegate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String bwtr = request.getParameter("BWTR");
        String bwtrmc = request.getParameter("BWTRMC");
        String wtksrq = request.getParameter("WTKSRQ");
        String wtjsrq = request.getParameter("WTJZRQ");
        FormBeanDAO dao = new FormBeanDAO();
        Connection conn = null;
        try {
            conn = dao.getConnection();
            // With auto-commit off, the delegation insert and the user update succeed or fail
            // together.
            conn.setAutoCommit(false);
            Map<String, Object> wtBean = new HashMap<>();
            // The generated id is both the record key XH and the success reply, so the caller can
            // refer to the new delegation.
            String wtjlxh = IDGenerator.getInstance().generate();
            wtBean.put("XH", wtjlxh);
            wtBean.put("WTR", ActionHelper.getShareId());
            wtBean.put("WTRMC", ActionHelper.getShareName());
            wtBean.put("BWTR", bwtr);
            wtBean.put("BWTRMC", bwtrmc);
            // WTSFJS "0" marks the delegation as not ended; cancelDelegate later sets it to 1, and
            // deleteDelegate reads it back.
            wtBean.put("WTSFJS", "0");
            wtBean.put("WTKSRQ", wtksrq);
            wtBean.put("WTJZRQ", wtjsrq);
            dao.insert(conn, "T_ADMIN_RMS_WTJLB", wtBean);
            Map<String, Object> yhBean = new HashMap<>();
            yhBean.put("YHID", ActionHelper.getShareId());
            yhBean.put("YHBJ", bwtr);
            yhBean.put("SQKSSJ", wtksrq);
            yhBean.put("SQJZSJ", wtjsrq);
            // The same date window and the delegate's id are copied onto the delegating user's
            // row, and SFWTRW "1" flags that the user is delegating.
            yhBean.put("SFWTRW", "1");
            dao.update(conn, "T_ADMIN_RMS_YH", yhBean);
            conn.commit();
            // The cache entry for this user is reloaded only after the commit, so it reads the
            // committed values.
            JDBCUsersCache.getInstance().loadUser(ActionHelper.getShareId());
            response.getWriter().print(wtjlxh);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), e.getMessage());
            // Writer.write(int) sends a single character, so 48 reaches the client as "0", the
            // failure reply.
            response.getWriter().write(48);
            JdbcDAO.rollback(conn);
        } finally {
            CloseUtils.close(new Connection[]{conn});
        }
    }

    /**
     * 描述：查询委托信息
     *
     * @param request
     * @param response 外部传递的request和response
     */
    public void queryDelegate(HttpServletRequest request, HttpServletResponse response) {
        ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_WTJL");
        StringBuilder sqlBuilder = new StringBuilder();
        // The WTR condition built by bindWhere replaces #WHERESTRING# in the named query
        // QUERY_WTJL before it runs, and the result text goes straight to the response.
        sqlBuilder.append(serviceHelper.bindWhere("WTR", 12, LogicSymbol.Equals));
        serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder.toString());
        String result = serviceHelper.executeQuerySQL(null);
        serviceHelper.write(result);
    }

    /**
     * 描述：提前结束委托信息
     *
     * @param request
     * @param response 外部传递的request和response
     * @throws IOException
     */
    public void cancelDelegate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String jlxh = request.getParameter("JLXH");
        JdbcDAO dao = new JdbcDAO();
        Connection conn = null;
        String sql = "";
        try {
            conn = dao.getConnection();
            conn.setAutoCommit(false);
            // WTSFJS = 1 ends the delegation early but keeps its record.
            sql = "UPDATE T_ADMIN_RMS_WTJLB SET WTSFJS = 1 WHERE XH = #JLXH#";
            NamedQueryHelper helper = new NamedQueryHelper(sql);
            helper.bindParameter("JLXH", 12, jlxh);
            dao.executeSQL(conn, helper);
            // The delegating user's flag is cleared on the same connection, so both updates commit
            // together.
            sql = "UPDATE T_ADMIN_RMS_YH SET SFWTRW = '0'   WHERE YHID = #YHID#";
            helper = new NamedQueryHelper(sql);
            helper.bindParameter("YHID", 12, ActionHelper.getShareId());
            dao.executeSQL(conn, helper);
            conn.commit();
            // Unlike saveDelegate, which reloads one user, this reloads the whole user cache.
            JDBCUsersCache.getInstance().reload();
            // 49 is written as the single character "1" for success, and failures write "0".
            response.getWriter().write(49);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), e.getMessage());
            response.getWriter().write(48);
            JdbcDAO.rollback(conn);
        } finally {
            CloseUtils.close(new Connection[]{conn});
        }
    }

    /**
     * 描述：删除委托信息
     *
     * @param request
     * @param response 外部传递的request和response
     * @throws IOException
     */
    public void deleteDelegate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String jlxh = request.getParameter("XH");
        String sfjs = request.getParameter("WTSFJS");
        JdbcDAO dao = new JdbcDAO();
        Connection conn = null;
        String sql = "";
        try {
            conn = dao.getConnection();
            conn.setAutoCommit(false);
            // 判断委托任务是否还在代办中,重新指派代办人
            NamedQueryHelper helper = new NamedQueryHelper();
            // Open tasks are those of this delegation whose SFZH is still null; each such step is
            // handed back to the current user before the rows are deleted, so none stays with the
            // delegate.
            sql = "SELECT * FROM T_ADMIN_RMS_WTRW WHERE SFZH IS NULL AND WTJLXH = #WTJLXH#";
            helper.setUsql(sql);
            helper.bindParameter("WTJLXH", 12, jlxh);
            List<DynaBean> list = dao.getListValue(conn, helper);
            if (!BeanUtils.emptyCollection(list)) {
                for (DynaBean bean : list) {
                    WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(conn, BeanUtils.getString(bean, "LCBZBH"), ActionHelper.getShareId());
                }
            }
            // 删除委托任务
            sql = "DELETE FROM T_ADMIN_RMS_WTRW WHERE WTJLXH = #WTJLXH# ";
            // The helper is reused with new text and WTJLXH bound again; this delete removes every
            // task row of the delegation, recalled or not.
            helper.setUsql(sql);
            helper.bindParameter("WTJLXH", 12, jlxh);
            dao.executeSQL(conn, helper);
            // The parameters are cleared so that the next statement binds only JLXH.
            helper.clearParameters();
            // 删除委托信息
            sql = "DELETE FROM T_ADMIN_RMS_WTJLB WHERE XH = #JLXH#";
            helper.setUsql(sql);
            helper.bindParameter("JLXH", 12, jlxh);
            dao.executeSQL(conn, helper);
            // 如果是未结束,将是否委托任务更新为否
            if (StringUtils.isNotEmpty(sfjs) && "0".equals(sfjs)) {
                helper.clearParameters();
                sql = "UPDATE T_ADMIN_RMS_YH SET SFWTRW = '0'   WHERE YHID = #YHID#";
                helper = new NamedQueryHelper(sql);
                helper.bindParameter("YHID", 12, ActionHelper.getShareId());
                dao.executeSQL(conn, helper);
            }
            conn.commit();
            JDBCUsersCache.getInstance().reload();
            response.getWriter().write(49);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), e.getMessage());
            response.getWriter().write(48);
            JdbcDAO.rollback(conn);
        } finally {
            CloseUtils.close(new Connection[]{conn});
        }
    }

    /**
     * 描述：判断用户是否有被委托的任务
     *
     * @param request
     * @param response 外部传递的request和response
     * @throws IOException
     */
    public void isExistDelegate(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Writes "1" when DelegateUtils.isCompletedDelegate returns true for the current user,
        // otherwise "0".
        boolean sfwt = DelegateUtils.isCompletedDelegate(ActionHelper.getShareId());
        if (sfwt) {
            response.getWriter().print("1");
        } else {
            response.getWriter().print("0");
        }
    }

    /**
     * 描述：查询委托信息下的任务
     *
     * @param request
     * @param response 外部传递的request和response
     */
    public void queryDelegateTask(HttpServletRequest request, HttpServletResponse response) {
        ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_WT_DBRW");
        StringBuilder sqlBuilder1 = new StringBuilder();
        // Both bounds apply to BZQXCHAR, one with >= and one with <=, so together the two
        // parameters form a range.
        sqlBuilder1.append(serviceHelper.bindWhere("WTKSRQ", "BZQXCHAR", 12, LogicSymbol.GreaterOrEquals));
        sqlBuilder1.append(serviceHelper.bindWhere("WTJZRQ", "BZQXCHAR", 12, LogicSymbol.LesserOrEquals));

        StringBuilder sqlBuilder2 = new StringBuilder();
        // This condition is bound to the current user's id rather than to a request value, which
        // limits rows to those whose BZCLR is that user.
        sqlBuilder2.append(serviceHelper.bindWhereValue("BZCLR", ActionHelper.getShareId(), LogicSymbol.Equals));

        StringBuilder sqlBuilder3 = new StringBuilder();
        sqlBuilder3.append(serviceHelper.bindWhere("WTJLXH1", "WTJLXH", 12, LogicSymbol.Equals));

        StringBuilder sqlBuilder4 = new StringBuilder();
        sqlBuilder4.append(serviceHelper.bindWhere("LCMC1", "LCMC", 12, LogicSymbol.Like));
        sqlBuilder4.append(serviceHelper.bindWhere("LCLX1", "LCLX", 12, LogicSymbol.Like));
        // SFWT picks the tasks listed: "0" adds BWTR IS NULL, "1" adds BWTR IS NOT NULL, and any
        // other value, including "2" or none, adds no condition.
        String sfwt = request.getParameter("SFWT");
        if (!"2".equals(sfwt) || StringUtils.isNotEmpty(sfwt)) {
            if ("0".equals(sfwt)) {
                sqlBuilder4.append(" AND BWTR IS NULL ");
            } else if ("1".equals(sfwt)) {
                sqlBuilder4.append(" AND BWTR IS NOT NULL ");
            }
        }

        // Each of the four fragments replaces its own placeholder in QUERY_WT_DBRW before the
        // single query runs.
        serviceHelper.replaceSql("#WHERESTRING1#", sqlBuilder1.toString());
        serviceHelper.replaceSql("#WHERESTRING2#", sqlBuilder2.toString());
        serviceHelper.replaceSql("#WHERESTRING3#", sqlBuilder3.toString());
        serviceHelper.replaceSql("#WHERESTRING4#", sqlBuilder4.toString());
        String result = serviceHelper.executeQuerySQL(null);
        serviceHelper.write(result);
    }

    /**
     * 描述：保存委托任务
     *
     * @param request
     * @param response 外部传递的request和response
     * @throws IOException
     */
    public void saveDelegateTask(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String bwtr = request.getParameter("BWTRBH");
        String bwtrmc = request.getParameter("BWTRMC");
        String wtjlxh = request.getParameter("WTJLXH");
        String lcbh = request.getParameter("LCBH");
        String lcbzbh = request.getParameter("LCBZBH");
        // LCBH and LCBZBH are parallel comma-separated lists in which entry i of each describes
        // one task; for example "a,b" with "s1,s2" inserts two rows, pairing a with s1 and b with
        // s2.
        String[] arrLcbh = lcbh.split(",");
        String[] arrLcbzbh = lcbzbh.split(",");
        if (arrLcbh.length <= 0 || arrLcbzbh.length <= 0) {
            response.getWriter().write(48);
        } else {
            FormBeanDAO dao = new FormBeanDAO();
            Connection con = null;
            try {
                con = dao.getConnection();
                con.setAutoCommit(false);
                // Each task gets its own XH, and its step is moved to the delegate on the same
                // connection, so a failure at any index rolls back every earlier insert and move.
                for (int i = 0; i < arrLcbh.length; i++) {
                    Map<String, Object> wtBean = new HashMap<>();
                    String xh = IDGenerator.getInstance().generate();
                    wtBean.put("XH", xh);
                    wtBean.put("WTJLXH", wtjlxh);
                    wtBean.put("LCBH", arrLcbh[i]);
                    wtBean.put("LCBZBH", arrLcbzbh[i]);
                    wtBean.put("BWTR", bwtrmc);
                    wtBean.put("BWTRBH", bwtr);
                    wtBean.put("RWWTRBH", ActionHelper.getShareId());
                    wtBean.put("RWWTR", ActionHelper.getShareName());
                    dao.insert(con, "T_ADMIN_RMS_WTRW", wtBean);
                    WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(con, arrLcbzbh[i], bwtr);
                }
                con.commit();
                response.getWriter().write(49);
            } catch (Exception e) {
                LoggerUtil.error(getClass(), e.getMessage());
                response.getWriter().write(48);
                JdbcDAO.rollback(con);
            } finally {
                CloseUtils.close(new Connection[]{con});
            }
        }
    }

    /**
     * 描述：取消委托提任务
     *
     * @param request
     * @param response 外部传递的request和response
     * @throws IOException
     */
    public void cancelDelegateTask(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String bzbh = request.getParameter("BZBH");
        String wtrbh = request.getParameter("WTRBH");
        Connection conn = null;
        JdbcDAO dao = new JdbcDAO();
        try {
            conn = dao.getConnection();
            conn.setAutoCommit(false);

            // 校验当前用户是该任务委托的委托人或被委托人
            NamedQueryHelper checkHelper = new NamedQueryHelper("SELECT * FROM T_ADMIN_RMS_WTRW WHERE LCBZBH = #LCBZBH# AND (RWWTRBH = #WTR# OR BWTRBH = #BWTR#)");
            checkHelper.bindParameter("LCBZBH", 12, bzbh);
            checkHelper.bindParameter("WTR", 12, ActionHelper.getShareId());
            checkHelper.bindParameter("BWTR", 12, ActionHelper.getShareId());
            List<DynaBean> wtrwList = dao.getListValue(conn, checkHelper);
            if (BeanUtils.emptyCollection(wtrwList)) {
                response.getWriter().write(48);
                return;
            }
            // The WTRBH request value is replaced by the delegator stored on the first matching
            // row, so the step goes back to whoever delegated it.
            wtrbh = BeanUtils.getString(wtrwList.get(0), "RWWTRBH");

            // 删除委托明细表中的内容
            String delFxxm = "DELETE FROM T_ADMIN_RMS_WTRW WHERE LCBZBH = ? ";
            QueryHelper helpfxxm = new QueryHelper(delFxxm);
            helpfxxm.addParameter(12, bzbh);
            dao.executeSQL(conn, helpfxxm);

            // 更新当前步骤的处理人
            WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(conn, bzbh, wtrbh);

            conn.commit();
            response.getWriter().write(49);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), e.getMessage());
            response.getWriter().write(48);
            JdbcDAO.rollback(conn);
        } finally {
            CloseUtils.close(new Connection[]{conn});
        }
    }

    /**
     * 描述：查询已经取消委托的任务(被委托任务完成情况管理页面)
     *
     * @param request
     * @param response 外部传递的request和response
     */
    public void queryCanceledDelegateTask(HttpServletRequest request, HttpServletResponse response) {
        ServiceHelper serviceHelper = new ServiceHelper(request, response, getClass(), "QUERY_WT_RWWCQK");
        StringBuilder sqlBuilder1 = new StringBuilder();
        // LCMC1 searches SL.B_DWMC and LCLX1 searches LC.LCMC with Like, while WTJLXH1 matches
        // WTJLXH exactly.
        sqlBuilder1.append(serviceHelper.bindWhere("LCMC1", "SL.B_DWMC", 12, LogicSymbol.Like));
        sqlBuilder1.append(serviceHelper.bindWhere("LCLX1", "LC.LCMC", 12, LogicSymbol.Like));
        sqlBuilder1.append(serviceHelper.bindWhere("WTJLXH1", "WTJLXH", 12, LogicSymbol.Equals));
        // SFWC "2" drops the SFDQBZ filter, an empty or missing value defaults to "1", and any
        // other value is matched as given.
        String sfwc = request.getParameter("SFWC");
        if (!"2".equals(sfwc)) {
            if (StringUtils.isEmpty(sfwc)) {
                sfwc = "1";
            }
            sqlBuilder1.append(serviceHelper.bindWhereValue("SFDQBZ", sfwc, LogicSymbol.Equals));
        }
        serviceHelper.replaceSql("#WHERESTRING#", sqlBuilder1.toString());
        String result = serviceHelper.executeQuerySQL(null);
        serviceHelper.write(result);
    }

    /**
     * 描述：委托任务召回
     *
     * @param request
     * @param response 外部传递的request和response
     * @throws IOException
     */
    public void recoverDelegateTask(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // BZBH holds one or more comma-separated step numbers; when it is null or empty, nothing
        // is written to the response.
        String rwxhs = request.getParameter("BZBH");
        if (StringUtils.isNotEmpty(rwxhs)) {
            JdbcDAO dao = new JdbcDAO();
            Connection conn = null;
            String[] rwxhArr = rwxhs.split(",");
            try {
                conn = dao.getConnection();
                conn.setAutoCommit(false);
                for (int i = 0; i < rwxhArr.length; i++) {
                    String rwxh = rwxhArr[i];
                    // Each step needs a delegation row whose RWWTRBH is the current user; a failed
                    // check throws, which rolls back every step already recalled in this batch and
                    // writes "0".
                    NamedQueryHelper checkHelper = new NamedQueryHelper("SELECT * FROM T_ADMIN_RMS_WTRW WHERE LCBZBH = #LCBZBH# AND RWWTRBH = #WTR#");
                    checkHelper.bindParameter("LCBZBH", 12, rwxh);
                    checkHelper.bindParameter("WTR", 12, ActionHelper.getShareId());
                    if (BeanUtils.emptyCollection(dao.getListValue(conn, checkHelper))) {
                        throw new IllegalStateException("delegate task not owned by current user");
                    }
                    // The row is kept and marked recalled with SFZH = 1 and the current date in
                    // ZHRQ; deleteDelegate skips rows with SFZH set when it hands steps back.
                    String sql = "UPDATE T_ADMIN_RMS_WTRW SET SFZH = 1 , ZHRQ = ? WHERE LCBZBH = ?";
                    QueryHelper helper = new QueryHelper(sql);
                    helper.addParameter(91, new Date());
                    helper.addParameter(12, rwxh);
                    dao.executeSQL(conn, helper);
                    // The step returns to the current user, who, as checked above, is its
                    // delegator.
                    WorkflowFactory.getWorkflowManager().updateCurrentWorkflowStepProcesser(conn, rwxh, ActionHelper.getShareId());
                }
                conn.commit();
                // Here the reply is written as the strings "1" and "0", the same characters the
                // other methods send as 49 and 48.
                response.getWriter().write("1");
            } catch (Exception e) {
                LoggerUtil.error(getClass(), e.getMessage());
                JdbcDAO.rollback(conn);
                response.getWriter().write("0");
            } finally {
                CloseUtils.close(new Connection[]{conn});
            }
        }
    }
}
