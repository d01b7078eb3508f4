/*
 * Builds audit records for messages, echoes each one to the root log4j logger, and stores records
 * at or above a configured write level in a database through JDBC, in batches. Each info call
 * wraps the message in an Exception and passes it to setInfo. setInfo turns it into a LogInfo
 * holding an id, level, operator, time, IP or org and, for errors, a stack trace. saveLogToDB then
 * appends the record to a shared list and flushes the list when it reaches 100 entries, and
 * immediateSaveToDB flushes on demand. All callers share the single instance from getInstance, and
 * the methods that touch the list are synchronized on it. parse separately fills a named system
 * parameter template with the operator, the time and numbered values.
 */
package com.fenrito.platform.util.log;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * 
 * <pre>
 * SystemLogger日志类，采用JDBC将日志持久化到数据库中
 * 实现了日志写入级别的控制，防止将所有日志信息均写入到数据库中
 * </pre>
 * 
 * 
 */
public class SystemLogger {

    /**
     * The root logger receives every message from logMsg and the details of failed inserts from
     * saveToLogFile.
     */
    private static Logger log = Logger.getRootLogger();

    /**
     * The data source name comes from platform.logger_datasource, with null as the default.
     * saveLog takes a new connection from this DAO for each batch.
     */
    private JdbcDAO dao = new JdbcDAO(Configuration.getProperty("platform.logger_datasource", null));

    /**
     * Holds pending records. It is created in the constructor, filled by saveLogToDB, and emptied
     * after every flush attempt whether the insert worked or not.
     */
    private List<LogInfo> logList = null;

    private static final int MAX_LOG_COUNT = 100;

    private static SystemLogger SYSTEM_LOGGER = null;

    /**
     * This is the minimum LogInfo level a record needs to be buffered for the database. With the
     * value 6, a record of level 5 reaches the root logger only.
     */
    private int logWriteLevel = 6;

    private SystemLogger() {
        this.logList = new Vector<LogInfo>();
        // The current field value is the default, so a missing setting keeps 6. A non-numeric
        // setting makes parseInt throw, and getInstance then fails.
        Object lev = Configuration.getProperty("platform.logger_write_level", String.valueOf(this.logWriteLevel));
        this.logWriteLevel = Integer.parseInt(lev.toString());
    }

    /**
     * Creates the instance lazily. The method is synchronized so that concurrent first calls still
     * produce one instance.
     */
    public synchronized static SystemLogger getInstance() {
        if (SYSTEM_LOGGER == null) {
            SYSTEM_LOGGER = new SystemLogger();
        }
        return SYSTEM_LOGGER;
    }

    /**
     * Looks up paramName in the SYS_PARAM application attribute and takes its csz template. It
     * replaces {CZR} with the share name, {CZSJ} with the current time in
     * year/month/day/hour/minute form, and then {0}, {1}, … with paramValues. A blank name or an
     * unknown parameter returns a fallback text that names the parameter.
     */
    public static String parse(String paramName, String... paramValues) {
        Map<String, SystemParameter> map = (Map<String, SystemParameter>) SystemListener.getSysApplication().getAttribute("SYS_PARAM");
        if (!StringUtils.isBlank(paramName)) {
            SystemParameter sp = map.get(paramName);
            if (sp != null) {
                String value = sp.getCsz();

                String czr = ActionHelper.getShareName();
                String czsj = DateUtils.stringFormat(new Date(), "%1$tY年%1$tm月%1$td日%1$tH时%1$tM分");
                if (!StringUtils.isBlank(czr)) {
                    // quoteReplacement keeps any $ or \ in the name literal in the replacement.
                    value = value.replaceAll("[{]CZR[}]", Matcher.quoteReplacement(czr));
                }
                if (!StringUtils.isBlank(czsj)) {
                    value = value.replaceAll("[{]CZSJ[}]", czsj);
                }
                return replace(value, paramValues);
            }
        }
        return "没有为参数[" + paramName + "]定义内容...";
    }

    /**
     * Replaces each {i} with paramValues[i] in turn. For example, "{0} deleted {1}" with ("a",
     * "b") gives "a deleted b". If any replacement throws, the error is logged and the text as
     * replaced so far is returned.
     */
    private static String replace(String value, String... paramValues) {
        String temp = value;
        try {
            if (paramValues != null && paramValues.length > 0) {
                for (int i = 0; i < paramValues.length; i++) {
                    String param = paramValues[i];
                    temp = temp.replaceAll("[{]" + i + "[}]", Matcher.quoteReplacement(param));
                }
            }
        } catch (Exception e) {
            log.error("计算参数信息内容时发生异常：" + e.getMessage(), e);
        }
        return temp;
    }

    /**
     * 
     * <pre>
     * 将系统相关的信息持久化到数据库
     * </pre>
     * 
     * 
     * @param message
     * @param logLevel
     */
    public void info(String message, LogLevel logLevel) {
        // The Exception only carries the message. setInfo reads its message and toString and, for
        // ERROR, the stack captured here, which starts inside info.
        Exception e = new Exception(message);
        LogInfo info = this.setShareInfo(e, logLevel);
        // The echo to the root logger happens for every level. Only persistence is filtered by the
        // write level.
        this.logMsg(message, logLevel);
        this.saveLogToDB(info);
    }

    /**
     * Works like info(message, level) but tags the record with module mk. When commit is true it
     * also flushes every buffered record at once, and it logs an error if nothing is buffered.
     */
    public void info(String message, LogLevel logLevel, String mk, boolean commit) {
        Exception e = new Exception(message);
        LogInfo info = this.setShareInfo(e, logLevel, mk);
        this.logMsg(message, logLevel);
        this.saveLogToDB(info);
        if (commit)
            this.immediateSaveToDB();
    }

    /**
     * 打印消息
     * 
     * @param message
     * @param logLevel
     */
    public void logMsg(String message, LogLevel logLevel) {
        // DEBUG and ERROR map to the matching log4j methods, and every other level is logged as
        // info.
        if (logLevel == LogLevel.DEBUG)
            log.debug(message);
        else if (logLevel == LogLevel.MESSAGE)
            log.info(message);
        else if (logLevel == LogLevel.ERROR)
            log.error(message);
        else if (logLevel == LogLevel.MESSAGE)
            log.info(message);
        else
            log.info(message);
    }

    /**
     * 普通信息
     * 
     * @param message
     */
    public void info(String message) {
        this.info(message, LogLevel.INFO);
    }

    /**
     * 普通信息
     * 
     * @param message
     */
    public void message(String message) {
        this.info(message, LogLevel.MESSAGE);
    }

    /**
     * 调试信息记录
     * 
     * @param message
     */
    public void debug(String message) {
        this.info(message, LogLevel.DEBUG);
    }

    /**
     * 错误信息记录
     * 
     * @param message
     */
    public void error(String message) {
        this.info(message, LogLevel.ERROR);
    }

    /**
     * 取得相关日志的公共信息
     * 
     * @param throwable
     * @param logLevel
     */
    private LogInfo setShareInfo(Throwable throwable, LogLevel logLevel) {
        // Delegates to setInfo with no module.
        return this.setInfo(throwable, logLevel, null);
    }

    /**
     * 
     * <pre>
     * 取得相关日志的公共信息
     * </pre>
     * 
     * 
     * @param throwable
     * @param logLevel
     * @param mk
     *            模块类型
     * @return
     */
    private LogInfo setShareInfo(Throwable throwable, LogLevel logLevel, String mk) {
        return this.setInfo(throwable, logLevel, mk);
    }

    /**
     * 对日志相关的公共信息进行初始化设置
     * 
     * @param throwable
     * @param logLevel
     * @param mk
     * @return
     */
    public LogInfo setInfo(Throwable throwable, LogLevel logLevel, String mk) {
        Date current = new Date();
        ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();

        LogInfo logInfo = new LogInfo();
        logInfo.setXh(UUID.randomUUID().toString());
        // A null level is recorded as INFO's level.
        logInfo.setJkjb(logLevel == null ? LogLevel.INFO.getLevel() : logLevel.getLevel());

        logInfo.setCzr(ActionHelper.getShareName());
        logInfo.setCzsj(current);
        // The creator and operator fields both get the share name and the same timestamp.
        logInfo.setCjr(ActionHelper.getShareName());
        logInfo.setCjsj(current);
        logInfo.setMk(mk);

        String orgid = null;

        // With a helper, the IP and org come from it. Without one, the IP stays unset and the org
        // falls back to the system.orgid setting.
        if (helper != null) {
            logInfo.setJqip(helper.getIp());
            orgid = helper.getOrgId();
        } else {
            orgid = Configuration.getProperty("system.orgid", null);
        }
        logInfo.setOrgId(orgid);
        // rzxx gets the bare message, and rznr gets the exception's toString, which is the class
        // name plus the message.
        logInfo.setRzxx(throwable.getMessage());
        logInfo.setRznr(throwable.toString());

        // 当日志类别为ERROR时，则将相应的堆栈信息同时写入到日志当中
        if (logLevel == LogLevel.ERROR) {
            StringBuilder build = new StringBuilder();
            StackTraceElement[] elements = throwable.getStackTrace();
            for (StackTraceElement e : elements) {
                build.append(e.toString()).append('\n');
            }
            logInfo.setRzdz(build.toString());
        }
        return logInfo;
    }

    /**
     * 达到写入级别的日志先放入列表，列表满后批量持久化到数据库
     * 
     * @param logInfo
     */
    private synchronized void saveLogToDB(LogInfo logInfo) {
        // Records below logWriteLevel are dropped here. When the list reaches MAX_LOG_COUNT, the
        // whole list is saved, and the list is then cleared even if saving failed, so failed
        // records are not retried.
        if (logInfo.getJkjb() >= this.logWriteLevel) {
            this.logList.add(logInfo);
            if (this.logList.size() >= MAX_LOG_COUNT) {
                try {
                    this.saveLog(this.logList);
                } catch (Exception e) {
                    // 将异常写日志
                    this.saveToLogFile(e);
                }
                // This runs after saveToLogFile so that the failure log can still list the pending
                // messages.
                this.logList.clear();
            }
        }
    }

    /**
     * 某些情况下，需要立刻将保存在日志列表中的日志信息持久化到数据库中
     */
    public synchronized void immediateSaveToDB() {
        // An empty list only produces an error log entry. Otherwise the finally block clears the
        // list whether the insert succeeded or failed.
        if (this.logList.size() > 0) {
            try {
                this.saveLog(this.logList);
            } catch (Exception e) {
                saveToLogFile(e);
            } finally {
                this.logList.clear();
            }
        } else {
            log.error("日志列表中没有日志信息...");
        }
    }

    /**
     * Inserts every record in one transaction, using the SQL from platform.log_insert_sql.
     * Parameters 1–12 must match that statement's placeholders in this order. If no SQL is
     * configured it returns false without touching the database, and callers still clear the list.
     */
    private boolean saveLog(List<LogInfo> logList) throws Exception {
        boolean flag = false;
        String sql = Configuration.getProperty("platform.log_insert_sql", "");
        if (StringUtils.isEmpty(sql))
            return flag;
        Connection conn = this.dao.getConnection();
        PreparedStatement pst = null;
        try {
            // Autocommit is off so that the whole batch commits or rolls back together.
            conn.setAutoCommit(false);
            pst = conn.prepareStatement(sql);
            for (LogInfo info : logList) {
                pst.setString(1, info.getXh());
                pst.setInt(2, info.getJkjb());
                pst.setString(3, info.getJqip());
                pst.setString(4, info.getRzxx());
                pst.setString(5, info.getRznr());
                pst.setString(6, info.getRzdz());
                pst.setString(7, info.getCjr());
                // cjsj and czsj are dereferenced here. setInfo always sets both.
                pst.setTimestamp(8, new Timestamp(info.getCjsj().getTime()));
                pst.setString(9, info.getCzr());
                pst.setTimestamp(10, new Timestamp(info.getCzsj().getTime()));
                pst.setString(11, info.getOrgId());
                pst.setString(12, info.getMk());
                pst.executeUpdate();
                pst.clearParameters();
            }
            conn.commit();
            flag = true;
        } catch (Exception e) {
            // On any failure the batch is rolled back and the error is rethrown wrapped in
            // PlatformException. The finally block closes the statement and the connection on both
            // paths.
            JdbcDAO.rollback(conn);
            flag = false;
            throw new PlatformException(e);
        } finally {
            CloseUtils.closeStatements(pst);
            CloseUtils.closeConnections(conn);
        }
        return flag;
    }

    /**
     * Logs the error, then the message text of each record still in the list, so the content
     * survives in the log file.
     */
    private void saveToLogFile(Exception e) {
        log.error("将系统日志信息持久化到数据库时发生异常：" + e.getMessage(), e);
        log.error("以下日志信息没有被持久化到数据库中：");
        for (LogInfo rzxx : this.logList) {
            log.info(rzxx.getRzxx());
        }
    }
}
