/*
 * Gives Oracle access for ISystemDBHandler: queries data-dictionary views for primary keys, column
 * comments and table lists, and runs DDL to create tables and add columns. Each call opens a
 * connection through JdbcDAO from the configured JNDI name and closes it in finally. Failures are
 * rethrown as PlatformException. The DDL methods switch off auto-commit, commit after their
 * statements and call rollback on failure. getTableComments accepts "OWNER.TABLE" and otherwise
 * uses the connecting user's schema. getAllTables returns names in that qualified form.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 
 * Oracle的数据库处理类
 */
public class OracleDBHandler implements ISystemDBHandler {
	
	private String jndi;
	
	/**
	 * The logger is registered under SystemDbLoader's class, so this class's output follows that
	 * logger's name and settings.
	 */
	private static Logger log = Logger.getLogger(SystemDbLoader.class);
	
	@Override
	public String getJndi() {
		return jndi;
	}

	@Override
	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
	
	public OracleDBHandler() {
		
	}
	
	public OracleDBHandler(String jndi) {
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
			sql.append("SELECT C.COLUMN_NAME FROM ALL_CONSTRAINTS  K ");
			sql.append("INNER JOIN ALL_CONS_COLUMNS C ON C.TABLE_NAME = K.TABLE_NAME AND C.OWNER = K.OWNER AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME ");
			// CONSTRAINT_TYPE 'P' limits the result to primary-key constraints. The table name is
			// matched case-insensitively.
			sql.append("WHERE UPPER(K.TABLE_NAME) = ? AND K.CONSTRAINT_TYPE = 'P' ");
			// The owner condition is appended, and bound at 415, only when owner is non-empty,
			// which keeps the two parameter indexes aligned. Without an owner, key columns of
			// same-named tables in every visible schema are merged.
			if (!StringUtils.isEmpty(owner)) {
				sql.append(" AND UPPER(K.OWNER) = ? ");
			}
			log.info("查询主键SQL：" + sql);
			conn = new JdbcDAO(getJndi()).getConnection();
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, tableName.toUpperCase());
			if (!StringUtils.isEmpty(owner)) {
				ps.setString(2, owner.toUpperCase());
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// There is no ORDER BY, so the order of key columns is not defined by this query.
				keys.add(rs.getString("COLUMN_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("Oracle数据库获取主键出错",e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(conn);
		}
		return keys;
	}

	@Override
	public Map<String, String> getTableComments(String table, String jndi) {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> commentsMap = new HashMap<String, String>();
		try {
			// For example, "HR.EMP" gives owner HR and table EMP, while "EMP" leaves the owner to
			// be resolved later. "A.B.C" is rejected, and that RuntimeException is caught and
			// rewrapped as PlatformException.
			String[] s = table.split("\\.");
			if (s.length > 2) {
				throw new RuntimeException("Oracle数据库获取注释出错！");
			}
			String owner = "";
			String tableName = "";
			if (s.length > 1) {
				owner = s[0];
				tableName = s[1];
			}
			else {
				tableName = s[0];
			}
			conn = new JdbcDAO(jndi).getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM all_col_comments WHERE UPPER(TABLE_NAME) = ?  ");
			sql.append(" AND UPPER(OWNER) = ? ");
			ps = conn.prepareStatement(sql.toString());
			if (StringUtils.isEmpty(owner)) {
				// An empty owner falls back to the connection's login user name, so an unqualified
				// table is looked up in the caller's own schema.
				owner = conn.getMetaData().getUserName();
			}
			ps.setString(1, tableName.toUpperCase());
			ps.setString(2, owner.toUpperCase());
			rs = ps.executeQuery();
			while (rs.next()) {
				// Keys are column names as stored in the dictionary. A column without a comment
				// maps to null.
				commentsMap.put(rs.getString("COLUMN_NAME"),rs.getString("COMMENTS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("Oracle数据库获取注释出错",e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(conn);
		}
		return commentsMap;
	}

	@Override
	public Map<String, String> getTableComments(String table) {
		return getTableComments(table, getJndi());
	}
	
	@Override
	public List<String> getAllTables() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> listTables = new ArrayList<String>();
		try {
			StringBuilder sql = new StringBuilder();
			// Each entry is "OWNER.TABLE", the form that getTableComments splits back apart.
			sql.append("SELECT A.OWNER||'.'|| A.TABLE_NAME AS TABLE_NAME  FROM   ALL_ALL_TABLES A ");
			// Only open accounts other than SYSMAN, SYSTEM and SYS are included. Reading DBA_USERS
			// needs access to that view, and without it the query fails. Tables with a NULL
			// tablespace are also excluded, because "!=" never holds for NULL.
			sql.append("WHERE A.OWNER IN (SELECT UPPER(B.USERNAME) FROM DBA_USERS B WHERE B.ACCOUNT_STATUS = UPPER('OPEN') AND B.USERNAME NOT IN ('SYSMAN','SYSTEM','SYS')) ");
			sql.append("AND A.TABLESPACE_NAME != 'SYSTEM'  ");
			conn = new JdbcDAO(getJndi()).getConnection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				listTables.add(rs.getString("TABLE_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("Oracle数据库获取主键出错",e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(conn);
		}
		return listTables;
	}

	@Override
	public List<String> getUserTables() {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> listTables = new ArrayList<String>();
		try {
			// Unlike getAllTables, names are unqualified and limited to tables owned by the
			// connecting user.
			StringBuilder sql = new StringBuilder("SELECT TABLE_NAME FROM USER_TABLES");
			conn = new JdbcDAO(getJndi()).getConnection();
			ps = conn.prepareStatement(sql.toString());
			rs = ps.executeQuery();
			while (rs.next()) {
				listTables.add(rs.getString("TABLE_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("Oracle数据库获取所有用户表出错",e);
		} finally {
			CloseUtils.closeResultSets(rs);
			CloseUtils.closeStatements(ps);
			CloseUtils.closeConnections(conn);
		}
		return listTables;
	}

	@Override
	public void createTable(String table, String... primaryKey) {
		Statement stat = null;
		Connection connection = null;
		try {
			String columns = "";
			String pks = "";
			boolean first = true;
			for (String pk : primaryKey) {
				if (!first) {
					columns += ",";
					pks += ",";
				}
				// For example, createTable("T","A","B") builds "CREATE TABLE T(A VARCHAR2(100),B
				// VARCHAR2(100))" and then "ALTER TABLE T ADD PRIMARY KEY(A,B)". The columns are
				// created nullable, and the key constraint is added by the second statement.
				columns += pk + " VARCHAR2(100)";
				pks += pk;
				first = false;
			}
			//创建实体类对应的表
			String sql1="CREATE TABLE " + table + "(" + columns + ")";
			//将表中对应的主键关联到相应的表字段中去
			String sql2 = "ALTER TABLE " + table + " ADD PRIMARY KEY(" + pks + ")";
			connection = new JdbcDAO(getJndi()).getConnection();
			connection.setAutoCommit(false);
			stat = connection.createStatement();	
			stat.executeUpdate(sql1);
			stat.executeUpdate(sql2);
			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			throw new PlatformException("Oracle数据库创建数据库表->[" + table + "]出错!", e);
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
			connection.setAutoCommit(false);
			stat = connection.createStatement();
			// The type is converted before anything runs. An unsupported or null type therefore
			// throws inside the try, which triggers rollback and the wrapped PlatformException.
			String sType = this.parseStringType(type);
			String sql = "ALTER TABLE " + table + " ADD " + column + " " + sType;
			stat.executeUpdate(sql);
			connection.commit();
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			throw new PlatformException("Oracle数据库为数据库表->[" + table + "]增加字段->[" + column + "]出错!", e);
		} finally {
			CloseUtils.closeStatements(stat);
			CloseUtils.closeConnections(connection);
		}
	}
	
	public String parseStringType(Integer type) {
		// type is unboxed for every comparison, so null throws NullPointerException. Any code not
		// listed falls through to the final PlatformException.
		if (12 == type) {
			return "VARCHAR2(100)";
		} else if (91 == type || 92 == type || 93 == type) {
			return "DATE";
		} else if (4 == type) {
			return "NUMBER";
		} else if (6 == type || 8 == type || 2 == type || 3 == type) {
			return "NUMBER(16,2)";
		} else if (2005 == type) {
			return "CLOB";
		} else if (2004 == type) {
			return "BLOB";
		} else
			throw new PlatformException("增加字段时,不支持的数据类型->[" + type + "]");
	}


}
