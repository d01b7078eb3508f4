/*
 * Splits a JDBC URI into a map holding ip, port and dbname, with string slicing chosen by the
 * ORACLE, MYSQL or SQLSERVER type. A type matching none of these returns an empty map.
 */
package com.fenrito.platform.datamonitor.utils;

import java.util.HashMap;
import java.util.Map;

/** 
 * @ClassName: DBUriAnalyzer 
 * @Description: 数据库URI解析  
 * oracle：jdbc:oracle:thin:@127.0.0.1:1521:DB_NAME
 * mysql:jdbc:mysql://127.0.0.1:3306/db_name
 * mysql（带参数）:jdbc:mysql://127.0.0.1:3306/db_name?user=root&password=root
 * sqlserver:jdbc:sqlserver://localhost:1433;DatabaseName=DB_NAME
 */
public class DBUriAnalyzer {
	
	private DBUriAnalyzer () {}
	
	/**
	 * 数据库URL解析
	 * @param dbtype
	 * @param uri
	 * @return
	 */
	public static Map<String, String> uriAnalyzer(String dbtype, String uri) {

		Map<String, String> dbinfo = new HashMap<String, String>();
		if ("ORACLE".equals(dbtype)) {
			//jdbc:oracle:thin:@127.0.0.1:1521:DB_NAME
			String[] filds = uri.split(":");
			dbinfo.put("ip", filds[3].substring(1));
			dbinfo.put("port", filds[4]);

			String name = filds[5];
			if (name.contains("?")) {
				String[] nameFilds = name.split("\\?");
				dbinfo.put("dbname", nameFilds[0]);
			} else {
				dbinfo.put("dbname", filds[5]);
			}

		} else if ("MYSQL".equals(dbtype)) {

			String uriInfo = uri.substring(uri.indexOf("://") + 3);
			// 获取IP地址
			dbinfo.put("ip", uriInfo.substring(0, uriInfo.indexOf(":")));
			// 获取端口号
			dbinfo.put("port",
					uriInfo.substring(uriInfo.indexOf(":") + 1, uriInfo.indexOf("/")));

			// 获取数据库名称
			if (uriInfo.contains("?")) {
				dbinfo.put("dbname", uriInfo.substring(uriInfo.indexOf("/") + 1, uriInfo.indexOf("?")));
			} else {
				dbinfo.put("dbname", uriInfo.substring(uriInfo.indexOf("/") + 1));
			}
		}else if("SQLSERVER".equals(dbtype)) {
			// For localhost:1433;DatabaseName=DB_NAME, the port ends at ';' and dbname starts
			// after the first '='.
			String uriInfo = uri.substring(uri.indexOf("://") + 3);
			// 获取IP地址
			dbinfo.put("ip", uriInfo.substring(0, uriInfo.indexOf(":")));
			// 获取端口号
			dbinfo.put("port",uriInfo.substring(uriInfo.indexOf(":") + 1, uriInfo.indexOf(";")));

			// 获取数据库名称
			if (uriInfo.contains("?")) {
				dbinfo.put("dbname", uriInfo.substring(uriInfo.indexOf("=") + 1, uriInfo.indexOf("?")));
			} else {
				dbinfo.put("dbname", uriInfo.substring(uriInfo.indexOf("=") + 1));
			}
		}
		return dbinfo;
	}
}
