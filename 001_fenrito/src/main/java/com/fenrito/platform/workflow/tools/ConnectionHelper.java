/*
 * Static-only helper that cannot be instantiated; it delegates straight to
 * DataSourceHelper.getConnection and lets any SQLException pass through unchanged.
 */
package com.fenrito.platform.workflow.tools;

import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 为 Spring 服务中的流程引擎调用取得数据库连接：有 Spring 事务时返回该事务绑定的连接，
 * 流程数据与同一服务中 MyBatis 写入的业务数据一起提交或回滚，连接由事务结束时释放。
 */
public class ConnectionHelper {

	private ConnectionHelper() {
	}

	public static Connection getConnection() throws SQLException {
		return DataSourceHelper.getConnection();
	}
}
