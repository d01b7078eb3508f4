/*
 * Detects the database product behind the default connection and caches, in static fields, a
 * matching ISystemDBHandler and an integer dbtype. getDBHandler and getDbtype each call
 * initConection lazily when their own field is still null. initConection opens a connection, reads
 * the product name and version from its metadata, chooses the handler, sets dbtype and closes the
 * connection. Handlers are built with their no-argument constructors, so their pool name stays
 * unset until setJndi is called on them.
 */
package com.fenrito.platform.v3.util.generator.core;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.generator.core.ISystemDBHandler;
import com.fenrito.platform.generator.core.MySQLDBHandler;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * 系统数据库加载:根据当前数据库类型选择对应的数据库处理器
 */
public class SystemDbLoader
{

    // 日志
    private static Logger log = Logger.getLogger(SystemDbLoader.class);

    // 数据库类型
    private static Integer dbtype = null;

    /**
     * 数据库处理
     */
    private static ISystemDBHandler dbHandler = null;

    public SystemDbLoader()
    {
    }

    /**
     * 获取数据库处理器
     * @return ISystemDBHandler
     */
    public static ISystemDBHandler getDBHandler()
    {
        // Lazy: the first call detects the database and later calls return the cached handler. If
        // detection throws, dbHandler keeps its old value and the next call tries again.
        if (dbHandler == null)
        {
            initConection();
        }
        return dbHandler;
    }

    /**
     * 初始化数据库连接
     */
    public static void initConection()
    {
        JdbcDAO dao = new JdbcDAO();
        Connection con = null;
        try
        {
            con = dao.getConnection();
            // Upper-cased so the startsWith checks below don't depend on the driver's
            // capitalisation, e.g. 'Oracle' becomes 'ORACLE'.
            String dbName = con.getMetaData().getDatabaseProductName().toUpperCase();
            String currentNumber = con.getMetaData().getDatabaseProductVersion();

            log.info("dbName:" + dbName);
            log.info("currentNumber:" + currentNumber);
            if (dbName.startsWith("ORACLE"))
            {
                dbHandler = new OracleDBHandler();
                dbtype = 1;
            }
            else if (dbName.startsWith("MICROSOFT SQL SERVER"))
            {
                dbHandler = new SQLServerDBHandler();
                // SYSTEM.SQLSERVER2000.VERSIONNUMBER=08.00.2039
                // SYSTEM.SQLSERVER2005.VERSIONNUMBER=09.00.1399
                String vernumber2000 = Configuration.getProperty("system.sqlserver2000.versionNumber", "08.00.2039");
                // Both markers are read from configuration keys and compared by substring against
                // the product version.
                String vernumber2005 = Configuration.getProperty("system.sqlserver2005.versionNumber", "09.00.1399");
                String vernumber2012Prefix = "11.";
                String vernumber2014Prefix = "12.";
                // Checks run in order and the first match wins: substring matches for the two
                // configured markers, then the prefixes '11.' and '12.'. So version '11.0.2100.60'
                // sets dbtype 8. A version matching none leaves dbtype unchanged, which is null on
                // a first run, so getDbtype keeps re-running detection.
                if (currentNumber != null && currentNumber.indexOf(vernumber2000) != -1)
                    dbtype = 2;
                else if (currentNumber != null && currentNumber.indexOf(vernumber2005) != -1)
                    dbtype = 4;
                else if (currentNumber != null && currentNumber.startsWith(vernumber2012Prefix))
                    dbtype = 8;
                else if (currentNumber != null && currentNumber.startsWith(vernumber2014Prefix))
                    dbtype = 12;
            }
            else if (dbName.startsWith("MYSQL"))
            {
                dbHandler = new MySQLDBHandler();
                dbtype = 3;
            }
            else if (dbName.startsWith("DM DBMS"))
            {
                dbHandler = new DmDBHandler();
                dbtype = 20;
            }
            else
            {
                // An unrecognised product becomes a PlatformException in the catch below, leaving
                // dbHandler and dbtype as they were.
                throw new Exception("该数据库[" + dbName + "]的类型尚不能进行处理.....");
            }
            System.out.println("dbtype=" + dbtype);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("获取数据库类型出错....." + e.getMessage());
            throw new PlatformException("获取数据库类型出错.....", e);
        }
        finally
        {
            // The connection is needed only for metadata and is closed on every path.
            CloseUtils.closeConnections(con);
        }

    }

    /**
     * 获取当前的数据库类型
     * @return Integer
     */
    public static Integer getDbtype()
    {
        // Checked separately from dbHandler, so a handler can be cached while dbtype is still
        // null. In that case this call reruns detection and replaces the handler.
        if (dbtype == null)
            initConection();
        return dbtype;
    }
}
