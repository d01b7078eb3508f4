/*
 * Gives tests a database connection by creating a JdbcDAO and returning its connection; nothing
 * here closes it.
 */
package com.fenrito.platform.util.junit;

import java.sql.Connection;

import com.fenrito.platform.util.dao.JdbcDAO;

/**
 * 开发调试用：取平台默认数据源的数据库连接
 */
public final class TestHelper {

	private TestHelper() {
	}

	/**
	 * 默认数据源（jdbc/default）的连接
	 */
	public static Connection getConnection() {
		return new JdbcDAO().getConnection();
	}
}
