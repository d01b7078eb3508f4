package com.fenrito.platform.util.dao;

import com.fenrito.platform.util.CloseUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 临时存储的结果集
 */
public class JdbcResultSet {

	/**
	 * 数据库连接
	 */
	private Connection connection;

	/**
	 * 语句
	 */
	private Statement stmt;

	/**
	 * 查询结果
	 */
	private ResultSet rs;

	/**
	 * 临时存储的结果集
	 * 
	 * @param connection
	 *            - 数据库连接
	 * @param stmt
	 *            - 语句
	 * @param rs
	 *            - 查询结果
	 */
	public JdbcResultSet(Connection connection, Statement stmt, ResultSet rs) {
		// This holder keeps all three resources together so that release() can close them as one
		// unit once the caller has finished reading the result set.
		this.connection = connection;
		this.stmt = stmt;
		this.rs = rs;
	}

	/**
	 * 获取数据库连接
	 * 
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 设置数据库连接
	 * 
	 * @param connection
	 *            - 数据库连接
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * 获取语句
	 * 
	 * @return the statement
	 */
	public Statement getStatement() {
		return stmt;
	}

	/**
	 * 设置语句
	 * 
	 * @param stmt
	 *            - 语句
	 */
	public void setStatement(Statement stmt) {
		this.stmt = stmt;
	}

	/**
	 * 获取查询结果
	 * 
	 * @return the rs
	 */
	public ResultSet getResultSet() {
		return rs;
	}

	/**
	 * 设置查询结果
	 * 
	 * @param rs
	 *            - 查询结果
	 */
	public void setResultSet(ResultSet rs) {
		this.rs = rs;
	}

	/**
	 * 释放连接资源，关闭连接
	 */
	public void release() {
		// Closes in reverse order of acquisition: result set, then statement, then connection.
		// Each is closed before the object it was created from.
		CloseUtils.close(rs);
		CloseUtils.close(stmt);
		CloseUtils.close(connection);
	}
}
