/*
 * Chooses the log database handler for the configured JNDI datasource by its database type,
 * supporting Oracle, SQL Server and MySQL. The handler is created lazily, and after that the same
 * one is returned.
 */
package com.fenrito.platform.v3.util.log.db;

import com.fenrito.platform.v3.util.dao.DatabaseType;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.resources.Configuration;

/**
 * 类描述: 加载日志数据库操作对象类
 */
public class LogDBLoader {
	
	/**
	 * The field is volatile so that the unsynchronized first check sees a fully built handler
	 * after another thread assigns it.
	 */
	private static volatile ILogDBHandler logDBHandler = null;
	
	public static ILogDBHandler getLogDBHander(){
		if(logDBHandler == null){
			synchronized(LogDBLoader.class){
				if(logDBHandler == null){
					initDBHandler();
				}
			}
		}
		return logDBHandler;
	}
	
	/**
	 * 方法说明:初始化数据库处理类对象.
	 *
	 */
	public static void initDBHandler(){
		// 默认jndi为jdbc/default
		String logJndi = Configuration.getProperty("platform.logger_jndi", "jdbc/default");
		JdbcDAO dao = new JdbcDAO(logJndi);
		DatabaseType dbType = dao.getDatabaseType();
		// For an unsupported type an exception is thrown and the field stays null, so the next
		// call tries again.
		if(dbType == DatabaseType.ORACLE){
			logDBHandler = new OracleLogDBHandler(logJndi);
		}else if(dbType.isMssql()){
			logDBHandler = new SqlServerLogDBHandler(logJndi);
		}else if(dbType == DatabaseType.MYSQL){
			logDBHandler = new MySqlLogDBHandler(logJndi);
		}else{
			throw new PlatformException("不支持的数据库类型! ->[jndi:"+logJndi+"]");
		}
	}
}
