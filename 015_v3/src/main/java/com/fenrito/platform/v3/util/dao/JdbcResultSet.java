package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.v3.util.CloseUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Description  对数据库连接、执行、结果集进行封装，方便ResultSet连续操作，最后一次性释放上述资源
 * 典型的操作如下：
 *   JdbcResultSet jrs = JdbcDAO.executeQuery(query_sql);
 * 	 ResultSet rs = jrs.getResultSet();
 *   while(rs.next()) {
 *   	...
 *   }
 *   ....
 *   //后续操作
 *   ....
 *   jrs.release();//关闭连接、执行、结果集
 */
public class JdbcResultSet {
	/**
	 * 数据库连接
	 */
	private Connection connection;
	/**
	 * 执行
	 */
	private Statement stmt;
	/**
	 * 结果集
	 */
	private ResultSet rs;
	
	/**
	 * 构造方法
	 * @param connection
	 * @param stmt
	 * @param rs
	 */
	public JdbcResultSet(Connection connection, Statement stmt, ResultSet rs) {
		super();
		this.connection = connection;
		this.stmt = stmt;
		this.rs = rs;
	}

	/**
	 * 获取数据库连接
	 * @return
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 设置数据库连接
	 * @param connection
	 */
	public void setConnection(Connection connection) {
		// The setters replace a reference without closing the old resource; release() only closes
		// what is held at that moment.
		this.connection = connection;
	}

	/**
	 * 获取执行
	 * @return
	 */
	public Statement getStatement() {
		return stmt;
	}

	/**
	 * 设置执行
	 * @param stmt
	 */
	public void setStatement(Statement stmt) {
		this.stmt = stmt;
	}

	/**
	 * 获取结果集
	 * @return
	 */
	public ResultSet getResultSet() {
		return rs;
	}

	/**
	 * 设置结果集
	 * @param rs
	 */
	public void setResultSet(ResultSet rs) {
		this.rs = rs;
	}	
	
	/**
	 * 释放连接、执行、结果集资源
	 */
	public void release(){
		// Closes in dependency order (result set, statement, connection), so every child is closed
		// before the connection that owns it.
		CloseUtils.close(rs);
		CloseUtils.close(stmt);
		CloseUtils.close(connection);
	}
}
