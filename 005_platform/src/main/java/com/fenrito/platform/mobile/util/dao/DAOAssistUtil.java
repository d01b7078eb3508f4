package com.fenrito.platform.mobile.util.dao;

import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;

/**
 * 根据数据库类型,获取相应的系统时间字符串<br>
 * <p>
 * 如果有扩展性需求，可把DAOAssistUtil提成DaoAssistor接口，
 * 按照DbType实现相应的DaoAssistor<br>
 * 
 * <hr>			
 * <table border="1" cellpadding="1" cellspacing="0" style="border-collapse: collapse" bordercolor="#111111" width="100%" id="AutoNumber1">
 *   <tr>
 *     <td>DB JdbcDAO</td>
 *     <td>系统时间字符串</td>
 *   </tr>
 *   <tr>
 *     <td>ORACLE</td>
 *     <td>sysdate</td>
 *   </tr>
 *   <tr>
 *     <td>MSSQL</td>
 *     <td>getdate()</td>
 *   </tr>
 *   <tr>
 *     <td>MYSQL</td>
 *     <td>sysdate()</td>
 *   </tr>
 * </table><hr>
 */
public class DAOAssistUtil {

	/**
	 * 根据数据库类型,获取系统时间字符串的函数<br>
	 * 
	 * @param jdbcDAO JdbcDAO实例 
	 * @return String 系统时间字符串
	 */
	public static String getDbSystemTime(JdbcDAO jdbcDAO) {
		// ORACLE and MYSQL are matched by equality, while every SQL Server variant goes through
		// isMssql(). The returned text is spliced into SQL, so it must be a valid expression in
		// that dialect.
		if(jdbcDAO.getDatabaseType().equals(DatabaseType.ORACLE)){
			return "sysdate";
		}
		if(jdbcDAO.getDatabaseType().isMssql()){
			return "getdate()";
		}
		if(jdbcDAO.getDatabaseType().equals(DatabaseType.MYSQL)){
			return "sysdate()";
		}
		// Every other database type ends here with an exception instead of a system-time
		// expression.
		throw new RuntimeException("暂不支持获取该数据库类型的系统时间");
	}
	
	/**
	 * 根据数据库类型，获取相应的字符串拼接符<br>
	 *
	 * <hr>			
	 * <table border="1" cellpadding="1" cellspacing="0" style="border-collapse: collapse" bordercolor="#111111" width="100%" id="AutoNumber1">
	 *   <tr>
	 *     <td>DatabaseType</td>
	 *     <td>字符串拼接符</td>
	 *   </tr>
	 *   <tr>
	 *     <td>ORACLE</td>
	 *     <td>||</td>
	 *   </tr>
	 *   <tr>
	 *     <td>MSSQL</td>
	 *     <td>+</td>
	 *   </tr>
	 * </table><hr>
	 * 
	 * @param jdbcDAO JdbcDAO实例 
	 * @return 字符串拼接符
	 */
	public static String getStringConcatStr(JdbcDAO jdbcDAO) {
		if(jdbcDAO.getDatabaseType().equals(DatabaseType.ORACLE)){
			return "||";
		}
		if(jdbcDAO.getDatabaseType().isMssql()){
			return "+";
		}
		// Only Oracle and SQL Server have a concatenation operator here. MySQL and every other
		// type throw.
		throw new RuntimeException("暂不支持获取该数据库类型的字符串拼接符");
	}
}
