/*
 * Chooses one log DB handler for the database behind the JNDI name platform.logger_jndi, which
 * defaults to jdbc/default. getLogDBHander uses double-checked locking so that initDBHandler
 * normally runs once. Oracle, the three SQL Server types and MySQL each map to a handler, and any
 * other type throws PlatformException.
 */
package com.fenrito.platform.util.log.db;

import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

/**
 * 
 * <pre>
 * 日志处理DB加载类
 * </pre>
 * 
 * 
 */
public class LogDBLoader {

    /**
     * volatile makes sure that threads skipping the lock see a fully assigned handler.
     */
    private static volatile ILogDBHandler logDBHandler = null;

    public static ILogDBHandler getLogDBHander() {
        if (logDBHandler == null) {
            synchronized (LogDBLoader.class) {
                if (logDBHandler == null) {
                    initDBHandler();
                }
            }
        }
        return logDBHandler;
    }

    /**
     * 初始化数据库处理器
     */
    public static void initDBHandler() {
        // This method is public, so calling it again replaces the cached handler.
        String logJndi = Configuration.getProperty("platform.logger_jndi", "jdbc/default");
        JdbcDAO dao = new JdbcDAO(logJndi);
        DatabaseType dbType = dao.getDatabaseType();
        if (dbType == DatabaseType.ORACLE)
            logDBHandler = new OracleLogDBHandler(logJndi);
        else if (dbType == DatabaseType.MSSQL || dbType == DatabaseType.MSSQL2005 || dbType == DatabaseType.MSSQL2008)
            logDBHandler = new SqlServerLogDBHandler(logJndi);
        else if (dbType == DatabaseType.MYSQL)
            logDBHandler = new MySqlLogDBHandler(logJndi);
        else
            throw new PlatformException("不支持的数据库类型! ->[jndi:" + logJndi + "]");
    }
}
