/*
 * Finds out which database product the default JdbcDAO connection points to and keeps, in static
 * fields, a matching ISystemDBHandler together with an integer type code. getDBHandler and
 * getDbtype each run initConection whenever their own field is still null, and each run replaces
 * the handler with a new instance. SQL Server versions are told apart by comparing the product
 * version string with configurable values and fixed prefixes.
 */
package com.fenrito.platform.v3.generator.core;

import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class SystemDbLoader {
    private static Logger log = Logger.getLogger(SystemDbLoader.class);

    /**
     * Set to 1 for Oracle and 3 for MySQL. For SQL Server it is set to 2, 4, 8 or 12 according to
     * which version test matches first.
     */
    private static Integer dbtype = null;
    private static ISystemDBHandler dbHandler = null;

    public static ISystemDBHandler getDBHandler() {
        if (dbHandler == null) {
            initConection();
        }
        return dbHandler;
    }

    public static void initConection() {
        JdbcDAO dao = new JdbcDAO();
        Connection con = null;
        try {
            con = dao.getConnection();

            // Upper-casing the product name makes the prefix checks below independent of case.
            String dbName = con.getMetaData().getDatabaseProductName().toUpperCase();
            String currentNumber = con.getMetaData().getDatabaseProductVersion();

            log.info("dbName:" + dbName);
            log.info("currentNumber:" + currentNumber);
            if (dbName.startsWith("ORACLE")) {
                dbHandler = new OracleDBHandler();
                dbtype = 1;
            } else if (dbName.startsWith("MICROSOFT SQL SERVER")) {
                dbHandler = new SQLServerDBHandler();

                String vernumber2000 = Configuration.getProperty("system.sqlserver2000.versionNumber", "08.00.2039");
                String vernumber2005 = Configuration.getProperty("system.sqlserver2005.versionNumber", "09.00.1399");
                String vernumber2012Prefix = "11.";
                String vernumber2014Prefix = "12.";

                // The first two tests look for the configured version text anywhere in the string,
                // while the last two require a leading "11." or "12.". If none matches, dbtype
                // keeps its earlier value, which stays null on a first run, so every later
                // getDbtype call repeats the detection.
                if (currentNumber != null && currentNumber.indexOf(vernumber2000) != -1) {
                    dbtype = 2;
                } else if (currentNumber != null && currentNumber.indexOf(vernumber2005) != -1) {
                    dbtype = 4;
                } else if (currentNumber != null && currentNumber.startsWith(vernumber2012Prefix)) {
                    dbtype = 8;
                } else if (currentNumber != null && currentNumber.startsWith(vernumber2014Prefix)) {
                    dbtype = 12;
                }
            } else if (dbName.startsWith("MYSQL")) {
                dbHandler = new MySQLDBHandler();
                dbtype = 3;
            } else {
                // Thrown inside the try block, so it surfaces as a PlatformException. dbHandler
                // stays as it was, so the next getDBHandler call retries while it is null.
                throw new Exception("该数据库[" + dbName + "]的类型尚不能进行处理.....");
            }
            System.out.println("dbtype=" + dbtype);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("获取数据库类型出错....." + e.getMessage());
            throw new PlatformException("获取数据库类型出错.....", e);
        } finally {
            // The detection connection is closed whether or not a product was recognised.
            CloseUtils.closeConnections(con);
        }
    }

    public static Integer getDbtype() {
        if (dbtype == null) {
            initConection();
        }
        return dbtype;
    }
}
