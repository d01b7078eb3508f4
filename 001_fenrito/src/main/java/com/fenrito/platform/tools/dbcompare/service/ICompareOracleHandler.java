/*
 * Reads table names, table comments, column comments and primary-key columns from Oracle's USER_
 * data-dictionary views, which cover the connected user's schema. Each lookup has a form taking an
 * explicit Connection and a form that passes the stored conn field to it. The stored connection
 * must be set through the constructor or setConn first; otherwise the call fails with
 * PlatformException. Every query closes its ResultSet and PreparedStatement in finally but leaves
 * the connection open, and any failure is printed and rethrown as PlatformException.
 */
package com.fenrito.platform.tools.dbcompare.service;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据库比较 Oracle处理类
 * @ClassName: ICompareOracleHandler
 */
public class ICompareOracleHandler implements ICompareDBHandler{
	/**数据库连接*/
	private Connection conn;
	@Override
	public Connection getConn() {
		return conn;
	}

	@Override
	public void setConn(Connection conn) {
		this.conn = conn;
	}
	
	public ICompareOracleHandler() {
		
	}
	public ICompareOracleHandler(Connection conn) {
		this.conn=conn;
	}
	
	/**
	 * 获取表名和表注释名
	 * @param tableNameLike  表名称包含 全部传null或空字符串
	 * @return Map<表名,表注释名>
	 */
	@Override
	public Map<String,String> getUserTablesName(String tableNameLike) {
		return this.getUserTablesName(this.conn,tableNameLike);
	}

	/**
	 * 获取表名和表注释名
	 * @ fun：  getUserTablesName
	 * @Description: 获取表名和表注释名
	 * @param conn  数据库连接
	 * @param tableNameLike  表名称包含 全部传null或空字符串
	 * @return  Map<String,String>  Map<表名,表注释名>
	 */
	@Override
	public Map<String,String> getUserTablesName(Connection conn,String tableNameLike) {
		// LinkedHashMap keeps the rows in the ORDER BY TABLE_NAME order.
		Map<String,String> resultMap = new LinkedHashMap<String, String>();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM ( ");
		sql.append(" SELECT TAB.TABLE_NAME,TAB_COMM.COMMENTS  FROM USER_TABLES TAB ");
		sql.append(" INNER JOIN USER_TAB_COMMENTS TAB_COMM ON TAB.TABLE_NAME = TAB_COMM.TABLE_NAME ");
		// The clause and its binding depend on the same test, so the SQL and its parameter count
		// stay in step.
		if(StringUtils.isNotEmpty(tableNameLike)){
			sql.append(" WHERE UPPER(TAB.TABLE_NAME) LIKE ? ");
		}
		sql.append(" ) T ORDER BY TABLE_NAME ");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql.toString());
			if(StringUtils.isNotEmpty(tableNameLike)){
				// Matching is a case-insensitive substring: "ord" binds "%ORD%" and matches a
				// table such as CUSTOMER_ORDERS.
				ps.setString(1, "%"+tableNameLike.toUpperCase()+"%");
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				resultMap.put(rs.getString("TABLE_NAME"), rs.getString("COMMENTS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取Oracle数据库表注释出错",e);
		}finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
		return resultMap;
	}

	/**
	 * 获取表字段注释
	 * @param tableName 表名称 不支持为空
	 * @return Map<String,String> Map<字段名,字段注释>
	 */
	@Override
	public Map<String,String> getUserTableColComments(String tableName) {
		return this.getUserTableColComments(this.conn, tableName);
	}
	
	/**
	 * 获取表字段注释
	 * @ fun：  getUserTableColComments
	 * @Description: 获取表字段注释
	 * @param conn 数据库连接
	 * @param tableName 表名称 不支持为空
	 * @return  Map<String,String> Map<字段名,字段注释>
	 */
	@Override
	public Map<String,String> getUserTableColComments(Connection conn,String tableName) {
		// A HashMap is used here, so column order is not kept.
		Map<String,String> resultMap = new HashMap<String, String>();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT * FROM USER_COL_COMMENTS WHERE UPPER(TABLE_NAME) = ? ");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql.toString());
			// A null tableName throws inside the try and comes back as PlatformException. The
			// upper-cased name is compared to UPPER(TABLE_NAME).
			ps.setString(1, tableName.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next()) {
				resultMap.put(rs.getString("COLUMN_NAME"), rs.getString("COMMENTS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取Oracle数据库表字段注释出错",e);
		}finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
		return resultMap;
	}
	
	/**
	 * 获取用户表主键
	 * @param tableName 表名称 不支持为空
	 * @return Map<String, String> Map<KEY:主键名,VALUE:字段名列表（逗号分隔）>
	 */
	@Override
	public Map<String,String> getUserTablePrimaryKey(String tableName) {
		return this.getUserTablePrimaryKey(this.conn, tableName);
	}
	
	/**
	 * 获取用户表主键
	 * @ fun：  getUserTablePrimaryKey
	 * @Description: 获取用户表主键
	 * @param conn 数据库连接
	 * @param tableName 表名称 不支持为空
	 * @return  Map<String, String> Map<KEY:主键名,VALUE:字段名列表（逗号分隔）>
	 */
	@Override
	public Map<String,String> getUserTablePrimaryKey(Connection conn,String tableName) {
		Map<String,String> resultMap = new HashMap<String, String>();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT CU.* FROM USER_CONS_COLUMNS CU, USER_CONSTRAINTS AU ");
		sql.append(" WHERE CU.CONSTRAINT_NAME = AU.CONSTRAINT_NAME ");
		sql.append(" AND AU.CONSTRAINT_TYPE = 'P' ");
		sql.append(" and  UPPER(AU.TABLE_NAME) = ? ");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, tableName.toUpperCase());
			rs = ps.executeQuery();
			// With no primary key the loop never runs, and both KEY and VALUE are empty strings.
			String primaryKeyName="";
			String primaryKey="";
			while (rs.next()) {
				//主键
				primaryKeyName = rs.getString("CONSTRAINT_NAME");
				// Columns are joined in the order the rows arrive, since the query has no ORDER
				// BY. CONSTRAINT_NAME keeps the last row's value.
				primaryKey +=rs.getString("COLUMN_NAME")+",";
			}
			// Drops the trailing comma: ID and CODE build "ID,CODE,", which becomes "ID,CODE"; a
			// single column "ID," becomes "ID".
			if(StringUtils.isNotEmpty(primaryKey)&&primaryKey.indexOf(",")>0){
				primaryKey = primaryKey.substring(0,primaryKey.length()-1);
			}
			resultMap.put("KEY", primaryKeyName);
			resultMap.put("VALUE", primaryKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取Oracle数据库表主键出错",e);
		}finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
		return resultMap;
	}

}
