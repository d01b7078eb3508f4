package com.fenrito.platform.datamonitor.utils;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.systemmanage.exception.SystemException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OracleConnection;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/** 
 * @ClassName: DBConnectioner 
 * @Description: 获取数据库连接公共类 
 *
 */
public class DBConnectioner {

	/**
	 * This one field holds the only connection an instance gives out. Each getJDBCConn call closes
	 * it first, so any Connection returned earlier by the same instance is closed.
	 */
	private Connection conn;

	/**
	 * 获取Mysql JDBC连接
	 * 
	 * @param ip
	 * @param port
	 * @param dbName
	 * @param userName
	 * @param passWord
	 * @throws Exception
	 */
	private void getJDBCConn4Mysql(String ip, String port, String dbName,
			String userName, String passWord) throws Exception {
		String dbURL = "";
		try {
			// 关闭已经存在的连接
			if (null != conn)
				conn.close();
			// jdbc:mysql://127.0.0.1:3306/db_name?useUnicode=true&characterEncoding=utf-8
			dbURL = "jdbc:mysql://" + ip + ":" + port + "/" + dbName + 
					"?useUnicode=true&characterEncoding=utf-8";
			// Loading the driver class registers it with DriverManager so the URL below can be
			// resolved.
			Class.forName("com.mysql.jdbc.Driver");
			conn = DriverManager.getConnection(dbURL, userName, passWord);
		} catch (Exception e) {
			throw e;
		}
	}
	

	/**
	 * 获取Mysql JDBC连接
	 * 
	 * @param uri
	 * @param userName
	 * @param passWord
	 * @throws Exception
	 */
	private void getJDBCConn4Mysql(String uri, String userName, String passWord) throws Exception {

		StringBuffer dbURL = new StringBuffer();
		dbURL.append(uri);	

		try {
			// 关闭已经存在的连接
			if (null != conn)
				conn.close();
			
			// If the uri already has a query string, user and password are added with '&'. That
			// happens only when a "user=" or "password=" parameter is not already present in
			// the uri.
			if (uri.indexOf('?') > 0) {
				if (uri.indexOf("?user=") < 0 && uri.indexOf("&user=") < 0) {
					dbURL.append("&user=").append(userName);
				}
				if (uri.indexOf("?password=") < 0 && uri.indexOf("&password=") < 0) {
					dbURL.append("&password=").append(passWord);
				}
			} else {
				dbURL.append('?').append("&user=").append(userName).append("&password=").append(passWord);
			}

			// 默认字符集
			dbURL.append("&useUnicode=true&characterEncoding=utf-8");
			dbURL.append("&remarks=true").append("&useInformationSchema=true");		
			
			Class.forName("com.mysql.jdbc.Driver");
			conn = DriverManager.getConnection(dbURL.toString());
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 获取Oracle JDBC连接
	 * 
	 * @param ip
	 * @param port
	 * @param dbName
	 * @param userName
	 * @param passWord
	 * @throws Exception
	 */
	private void getJDBCConn4Oracle(String ip, String port, String dbName,
			String userName, String passWord) throws Exception {
		String dbURL = "";
		try {
			// 关闭已经存在的连接
			if (null != conn)
				conn.close();
			// jdbc:oracle:thin:@127.0.0.1:1521:DB_NAME
			dbURL = "jdbc:oracle:thin:@" + ip + ":" + port + ":" + dbName;
			Class.forName("oracle.jdbc.driver.OracleDriver");
			conn = DriverManager.getConnection(dbURL, userName, passWord);
			
			// 标记报告注释
			((OracleConnection) conn).setRemarksReporting(true);
			
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取Oracle JDBC连接
	 * 
	 * @param uri
	 * @param userName
	 * @param passWord
	 * @throws Exception
	 */
	private void getJDBCConn4Oracle(String uri, String userName, String passWord) throws Exception {
		try {
			// 关闭已经存在的连接
			if (null != conn)
				conn.close();

			// jdbc:oracle:thin:@127.0.0.1:1521:DB_NAME
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// The uri is passed through as given. Only the MySQL overload adds parameters to it.
			conn = DriverManager.getConnection(uri, userName, passWord);

			// 标记报告注释
			((OracleConnection) conn).setRemarksReporting(true);

		} catch (Exception e) {
			throw e;
		}
	}

	private void getJDBCConn4SQLServer(String ip, String port, String dbName,
			String userName, String passWord) throws Exception {
		String dbURL = "";
		try {
			// 关闭已经存在的连接
			if (null != conn) {
				conn.close();
			}
			// jdbc:sqlserver://127.0.0.1:1433;DatabaseName=DB_NAME
			dbURL = "jdbc:sqlserver://" + ip + ":" + port + ";DatabaseName=" + dbName;
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			conn = DriverManager.getConnection(dbURL, userName, passWord);
			
		} catch (Exception e) {
			throw e;
		}
	}


	private void getJDBCConn4SQLServer(String uri, String userName, String passWord) throws Exception {
		try {
			// 关闭已经存在的连接
			if (null != conn) {
				conn.close();
			}
			// jdbc:sqlserver://127.0.0.1:1433;DatabaseName=DB_NAME
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			conn = DriverManager.getConnection(uri, userName, passWord);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取JDBC连接
	 * 
	 * @param dbtype
	 * @param uri
	 * @param userName
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public Connection getJDBCConn(String dbtype, String uri, String userName,
			String password) throws Exception {
		try {
			// 关闭已经存在的连接
			if (null != conn)
				conn.close();
			// Only the exact upper-case names ORACLE, MYSQL and SQLSERVER open anything. Any other
			// type throws SystemException.
			if ("ORACLE".equals(dbtype)) {
				getJDBCConn4Oracle(uri, userName, password);
			} else if ("MYSQL".equals(dbtype)) {
				getJDBCConn4Mysql(uri, userName, password);
			} else if("SQLSERVER".equals(dbtype)){
				getJDBCConn4SQLServer(uri, userName,password);
			} else {
				conn = null;
				throw new SystemException("不支持的数据库类型！");
			}
		} catch (Exception e) {
			throw e;
		}
		return conn;
	}

	/**
	 * 获取 JDBC连接
	 *
	 * @param dbtype
	 * @param ip
	 * @param port
	 * @param dbname
	 * @param userName
	 * @param password
	 * @return Connection
	 * @throws Exception
	 */
	public Connection getJDBCConn(String dbtype, String ip, String port,
			String dbname, String userName, String password) throws Exception {
		try {
			// 关闭已经存在的连接
			if (null != conn)
				conn.close();
			
			if ("ORACLE".equals(dbtype)) {
				getJDBCConn4Oracle(ip, port, dbname, userName, password);
				
			} else if ("MYSQL".equals(dbtype)) {
				getJDBCConn4Mysql(ip, port, dbname, userName, password);
				
			}  else if("SQLSERVER".equals(dbtype)) {
				 getJDBCConn4SQLServer(ip, port, dbname, userName, password);
			} else {
				conn = null;
				throw new SystemException("不支持的数据库类型！");
			}
		} catch (Exception e) {
			throw e;
		}
		return conn;
	}

	/**
	 * 获取JDBC连接
	 * @param dbinfo
	*/
	public Connection getJDBCConn(Map<String, String> dbinfo) throws Exception {

		try {
			// All five keys must be non-blank even though either dataSource or uri with
			// credentials goes unused, depending on the branch below.
			if (StringUtils.isBlank(dbinfo.get("dbtype"))||StringUtils.isBlank(dbinfo.get("uri"))||StringUtils.isBlank(dbinfo.get("userName"))||StringUtils.isBlank(dbinfo.get("password"))||StringUtils.isBlank(dbinfo.get("dataSource"))) {
				throw new SystemException("缺少参数！");
			}
			String dbtype = MapUtils.getString(dbinfo, "dbtype");
			String uri = MapUtils.getString(dbinfo, "uri");
			String userName = MapUtils.getString(dbinfo, "userName");
			String password = MapUtils.getString(dbinfo, "password");
			
			// 关闭已经存在的连接
			if (null != conn)
				conn.close();
			
			// A dataSource name known to Toolkit takes a pooled connection, and uri, userName and
			// password are ignored. Any other name opens a direct JDBC connection.
			if(isSystemDataSource(dbinfo)){
				// 从数据源连接池里面拿
				conn = DataSourceHelper.getConnection(MapUtils.getString(dbinfo, "dataSource"));
			}else{
				if ("ORACLE".equals(dbtype)) {
					getJDBCConn4Oracle(uri, userName, password);
				} else if ("MYSQL".equals(dbtype)) {
					getJDBCConn4Mysql(uri, userName, password);
				} else if("SQLSERVER".equals(dbtype)){
					getJDBCConn4SQLServer(uri,userName,password);
				} else {
					conn = null;
					throw new SystemException("不支持的数据库类型！");
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return conn;
	}

	/**
	 *判断是否系统数据源
	 * @return
	 */
	private boolean isSystemDataSource(Map<String, String> dbinfo) {
		// dataSource is non-blank here because getJDBCConn checks it before calling, so equals is
		// never called on null.
		String dataSource = MapUtils.getString(dbinfo, "dataSource");
		boolean isSystemDataSource = false; 
		List<String> dataSourceNames = Toolkit.getDataSources();
		
		for(String dataSourceName : dataSourceNames){
			if(dataSource.equals(dataSourceName)){
				isSystemDataSource = true;
				break;
			}
		}
		
		return isSystemDataSource;
	}

	public static void main(String[] args) {

	}

}
