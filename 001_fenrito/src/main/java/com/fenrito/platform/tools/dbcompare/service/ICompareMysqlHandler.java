/*
 * Reads MySQL table structure from INFORMATION_SCHEMA for the schema the connection is currently
 * using: table names with their comments, the column comments of one table, and the primary key
 * columns of one table. Each query has one form that uses the connection held in the field and one
 * that takes an explicit connection; the first only forwards to the second. Statements and result
 * sets are closed here, but the connection never is, so its owner controls its lifetime. Any
 * failure inside a query, including a null table name or a missing connection, is printed and
 * rethrown wrapped in PlatformException.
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
 * 数据库比较 MySQL（MariaDB）处理类：从当前库的 INFORMATION_SCHEMA 读取表注释、字段注释和主键
 */
public class ICompareMysqlHandler implements ICompareDBHandler {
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

	public ICompareMysqlHandler() {
	}

	public ICompareMysqlHandler(Connection conn) {
		this.conn = conn;
	}

	/**
	 * 获取表名和表注释名
	 * @param tableNameLike  表名称包含 全部传null或空字符串
	 * @return Map<表名,表注释名>
	 */
	@Override
	public Map<String, String> getUserTablesName(String tableNameLike) {
		// Uses the connection set by the constructor or by setConn; with none set, the query fails
		// and is wrapped as PlatformException.
		return this.getUserTablesName(this.conn, tableNameLike);
	}

	@Override
	public Map<String, String> getUserTablesName(Connection conn, String tableNameLike) {
		Map<String, String> resultMap = new LinkedHashMap<String, String>();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT TABLE_NAME, TABLE_COMMENT FROM INFORMATION_SCHEMA.TABLES ");
		// DATABASE() limits results to the connection's current schema, and the TABLE_TYPE test
		// excludes views.
		sql.append(" WHERE TABLE_SCHEMA = DATABASE() AND TABLE_TYPE = 'BASE TABLE' ");
		if (StringUtils.isNotEmpty(tableNameLike)) {
			sql.append(" AND UPPER(TABLE_NAME) LIKE ? ");
		}
		sql.append(" ORDER BY TABLE_NAME ");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql.toString());
			if (StringUtils.isNotEmpty(tableNameLike)) {
				// The filter is a case-insensitive contains match: a filter of ord becomes %ORD%
				// and is compared with the upper-cased table name.
				ps.setString(1, "%" + tableNameLike.toUpperCase() + "%");
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// Keys are upper-cased, so callers must look tables up in upper case. The map
				// keeps the TABLE_NAME order of the query.
				resultMap.put(rs.getString("TABLE_NAME").toUpperCase(), rs.getString("TABLE_COMMENT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取MySQL数据库表注释出错", e);
		} finally {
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
	public Map<String, String> getUserTableColComments(String tableName) {
		return this.getUserTableColComments(this.conn, tableName);
	}

	@Override
	public Map<String, String> getUserTableColComments(Connection conn, String tableName) {
		Map<String, String> resultMap = new HashMap<String, String>();
		// Unlike the table list, column names keep the case MySQL returns, and the HashMap has no
		// defined order.
		String sql = " SELECT COLUMN_NAME, COLUMN_COMMENT FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND UPPER(TABLE_NAME) = ? ";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, tableName.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next()) {
				resultMap.put(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_COMMENT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取MySQL数据库表字段注释出错", e);
		} finally {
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
	public Map<String, String> getUserTablePrimaryKey(String tableName) {
		return this.getUserTablePrimaryKey(this.conn, tableName);
	}

	@Override
	public Map<String, String> getUserTablePrimaryKey(Connection conn, String tableName) {
		Map<String, String> resultMap = new HashMap<String, String>();
		// ORDER BY ORDINAL_POSITION keeps the columns of a composite key in key order.
		String sql = " SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = DATABASE() AND UPPER(TABLE_NAME) = ? AND CONSTRAINT_NAME = 'PRIMARY' ORDER BY ORDINAL_POSITION ";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, tableName.toUpperCase());
			rs = ps.executeQuery();
			String primaryKey = "";
			while (rs.next()) {
				// Joins column names with commas, adding a comma only after the first name;
				// columns ORDER_ID then LINE_NO give ORDER_ID,LINE_NO.
				primaryKey += (primaryKey.length() > 0 ? "," : "") + rs.getString("COLUMN_NAME");
			}
			// MySQL 的主键约束名固定为 PRIMARY，这里给出表名派生的名称供生成的 SQL 使用
			resultMap.put("KEY", primaryKey.length() > 0 ? "PK_" + tableName.toUpperCase() : "");
			// Both entries are always present. A table named orders with that key yields KEY
			// PK_ORDERS, and a table without a primary key yields two empty strings.
			resultMap.put("VALUE", primaryKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("获取MySQL数据库表主键出错", e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
		}
		return resultMap;
	}
}
