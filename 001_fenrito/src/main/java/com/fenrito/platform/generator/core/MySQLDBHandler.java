/*
 * Gives MySQL access for ISystemDBHandler: reads primary-key columns, column comments and table
 * names, and runs DDL to create tables and add columns. Each method opens its own connection
 * through JdbcDAO with the configured JNDI name and runs one statement. It closes the result set,
 * statement and connection in finally and rethrows failures as PlatformException. The jndi value
 * must be set by the constructor or setJndi before any call except getTableComments(String,
 * String). parseStringType turns a java.sql.Types code into the MySQL column type that addColumn
 * appends.
 */
package com.fenrito.platform.generator.core;

import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * MySQL的数据库处理类
 */
public class MySQLDBHandler implements ISystemDBHandler {
	
	/**
	 * JNDI name used for every connection lookup, except the two-argument getTableComments, which
	 * takes its own.
	 */
	private String jndi;
	
	@Override
	public String getJndi() {
		return jndi;
	}
	
	@Override
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
	
	public MySQLDBHandler() {}
	
	public MySQLDBHandler(String jndi) {
		this.jndi = jndi;
	}

	@Override
	public List<String> getPrimaryKey(String owner, String tableName) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> keys = new ArrayList<String>();
		try {
			StringBuilder sql = new StringBuilder();
			// The table name is joined into the DESCRIBE text rather than bound, so it must be a
			// valid MySQL table reference. The owner argument is not used.
			sql.append("describe ");
			sql.append(tableName);
			conn = new JdbcDAO(getJndi()).getConnection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				// Only columns whose Key value is PRI are collected. MySQL also reports UNI and
				// MUL there, which are not primary keys.
				if (!StringUtils.isEmpty(rs.getString("KEY")) && "PRI".equalsIgnoreCase(rs.getString("KEY"))) {
					// Columns come back in DESCRIBE order. A table without a primary key gives an
					// empty list.
					keys.add(rs.getString("FIELD"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("MySQL数据库获取主键出错",e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(conn);
		}
		return keys;
	}

	@Override
	public Map<String, String> getTableComments(String tableName, String jndi) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> map = new HashMap<String, String>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT COLUMN_NAME,COLUMN_COMMENT FROM INFORMATION_SCHEMA.COLUMNS ");
			// Both sides are upper-cased, so the lookup ignores case. Only the connection's current
			// database is searched.
			sql.append("WHERE TABLE_SCHEMA = DATABASE() AND UCASE(TABLE_NAME) = ? "); 
			System.out.println(sql);
			conn = new JdbcDAO(jndi).getConnection();
			ps = conn.prepareStatement(sql.toString());
			// Only TABLE_NAME is compared, so a name qualified as "db.t" matches nothing and the
			// map comes back empty.
			ps.setString(1, tableName.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next()) {
				// The map is keyed by column name. A column without a comment maps to an empty
				// string.
				map.put(rs.getString("COLUMN_NAME"), rs.getString("COLUMN_COMMENT"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("MySQL数据库获取注释出错",e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(conn);
		}
		return map;
	}

	@Override
	public Map<String, String> getTableComments(String tableName) {
		return this.getTableComments(tableName, getJndi());
	}

	@Override
	public List<String> getAllTables() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> listTables = new ArrayList<String>();
		try {
			StringBuilder sql = new StringBuilder();
			// SHOW TABLES lists the connection's default database. The value is read by index
			// because the result column's label includes the database name.
			sql.append("show tables");
			conn = new JdbcDAO(getJndi()).getConnection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				listTables.add(rs.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("MySQL数据库获取所有表名出错",e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(conn);
		}
		return listTables;   
	}

	@Override
	public List<String> getUserTables() {
		// No narrower notion of user tables is applied here, so this returns exactly what
		// getAllTables returns.
		return this.getAllTables();
	}

	@Override
	public void createTable(String table, String... primaryKey) {
		Statement stat = null;
		Connection connection = null;
		try {
			String columns = "";
			String pks = "";
			boolean first = true;
			// Every key column is VARCHAR(100) NOT NULL; the key is declared in the same statement,
			// because MySQL commits each DDL statement on its own.
			for (String pk : primaryKey) {
				if (!first) {
					columns += ",";
					pks += ",";
				}
				columns += pk + " VARCHAR(100) NOT NULL";
				pks += pk;
				first = false;
			}
			// For example, createTable("t","a","b") runs "CREATE TABLE t(a VARCHAR(100) NOT NULL,b
			// VARCHAR(100) NOT NULL, PRIMARY KEY(a,b))". With no key names the text is malformed,
			// so the database error surfaces as PlatformException.
			String sql = "CREATE TABLE " + table + "(" + columns + ", PRIMARY KEY(" + pks + "))";
			connection = new JdbcDAO(getJndi()).getConnection();
			stat = connection.createStatement();
			stat.executeUpdate(sql);
		} catch (Exception e) {
			throw new PlatformException("MySQL数据库创建数据库表->[" + table + "]出错!", e);
		} finally {
			CloseUtils.closeStatements(stat);
			CloseUtils.closeConnections(connection);
		}
	}

	@Override
	public void addColumn(String table, String column, Integer type) {
		Statement stat = null;
		Connection connection = null;
		try {
			connection = new JdbcDAO(getJndi()).getConnection();
			stat = connection.createStatement();
			// For example, addColumn("t","c",Types.INTEGER) runs "ALTER TABLE t ADD c INT". An
			// unsupported type throws before execution, and that exception is wrapped again with
			// the table and column message.
			String sql = "ALTER TABLE " + table + " ADD " + column + " " + parseStringType(type);
			stat.executeUpdate(sql);
		} catch (Exception e) {
			throw new PlatformException("MySQL数据库为数据库表->[" + table + "]增加字段->[" + column + "]出错!", e);
		} finally {
			CloseUtils.closeStatements(stat);
			CloseUtils.closeConnections(connection);
		}
	}

	/**
	 * 转换数据字段类型
	 * @param type 字段类型（java.sql.Types）
	 * @return
	 */
	public String parseStringType(Integer type) {
		// Each comparison unboxes type, so a null type throws NullPointerException. FLOAT, DOUBLE,
		// NUMERIC and DECIMAL all become DECIMAL(16,2), and DATE is widened to DATETIME.
		if (Types.VARCHAR == type)
			return "VARCHAR(100)";
		else if (Types.TIMESTAMP == type || Types.DATE == type)
			return "DATETIME";
		else if (Types.TIME == type)
			return "TIME";
		else if (Types.INTEGER == type)
			return "INT";
		else if (Types.NUMERIC == type || Types.DECIMAL == type || Types.DOUBLE == type || Types.FLOAT == type)
			return "DECIMAL(16,2)";
		else if (Types.CLOB == type)
			return "LONGTEXT";
		else if (Types.BLOB == type)
			return "LONGBLOB";
		throw new PlatformException("增加字段时,不支持的数据类型->[" + type + "]");
	}

}
