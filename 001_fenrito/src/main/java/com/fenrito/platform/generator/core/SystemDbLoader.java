/*
 * Detects the connected database product once and keeps a matching handler and a numeric type code
 * in static fields. getDBHandler and getDbtype each run initConection while their own field is
 * null, so whichever is called first fills both. The default JdbcDAO connection is used only to
 * read metadata and is closed afterwards.
 */
package com.fenrito.platform.generator.core;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * 数据库加载类
 * <p/>
 * 1 确定数据库类型
 * 2 确定不同数据库的操作实现
 */
public class SystemDbLoader {

	private static Logger log = Logger.getLogger(SystemDbLoader.class);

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
			String dbName = con.getMetaData().getDatabaseProductName()
					.toUpperCase();
			String currentNumber = con.getMetaData().getDatabaseProductVersion();
			log.info("dbName:" + dbName);
			log.info("currentNumber:" + currentNumber);
			// Product names are upper-cased and matched by prefix. The codes are 1 for Oracle and
			// 3 for MySQL. For SQL Server the code is 2 or 4 when the version contains the
			// configured 2000 or 2005 number, and any other SQL Server version leaves dbtype
			// unchanged.
			if (dbName.startsWith("ORACLE")) {
				dbHandler = new OracleDBHandler();
				dbtype = 1;
			} else if (dbName.startsWith("MICROSOFT SQL SERVER")) {
				dbHandler = new SQLServerDBHandler();
				String vernumber2000 = Configuration.getProperty("system.sqlserver2000.versionNumber", "08.00.2039");
                String vernumber2005 = Configuration.getProperty("system.sqlserver2005.versionNumber", "09.00.1399");
                //按版本号区分SQL Server版本
				if (currentNumber != null && currentNumber.indexOf(vernumber2000) != -1) {
					dbtype = 2;
				} else if (currentNumber != null && currentNumber.indexOf(vernumber2005) != -1) {
					dbtype = 4;
				}
			} else if (dbName.startsWith("MYSQL")) {
			    dbHandler = new MySQLDBHandler();
			    dbtype = 3;
			} else {
				// An unrecognised product goes through the catch below and ends in
				// PlatformException.
				throw new Exception("该数据库[" + dbName + "]的类型尚不能进行处理.....");
			}

			System.out.println("dbtype=" + dbtype);
		} catch (Exception e) {
		    e.printStackTrace();
			log.error("获取数据库类型出错....." + e.getMessage());
			throw new PlatformException("获取数据库类型出错.....",e);
		}
		//释放连接
		finally{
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
