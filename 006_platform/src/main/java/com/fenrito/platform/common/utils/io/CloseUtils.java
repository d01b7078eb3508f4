/*
 * Closes any number of streams, connections, statements or result sets in the order given. Null
 * entries are skipped, and the exception from each close is swallowed so that the remaining
 * resources still get closed.
 */
package com.fenrito.platform.common.utils.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>
 * 类说明：安静地关闭流与 JDBC 资源（null 安全，关闭时的异常忽略）
 * </p>
 */
public final class CloseUtils {

	private CloseUtils() {
	}

	public static void close(AutoCloseable... closeables) {
		if (closeables == null) {
			return;
		}
		for (AutoCloseable c : closeables) {
			if (c != null) {
				try {
					// Any Exception, checked or runtime, is caught here, so one failed close never
					// stops the loop.
					c.close();
				} catch (Exception e) {
					// 关闭失败忽略
				}
			}
		}
	}

	public static void closeInputStream(InputStream... streams) {
		// The InputStream array is passed straight through as the AutoCloseable varargs array,
		// since Java arrays are covariant.
		close(streams);
	}

	public static void closeOutputStream(OutputStream... streams) {
		close(streams);
	}

	/**
	 * Only SQLException is caught here and in the two methods below. A runtime exception from
	 * close stops the loop and reaches the caller.
	 */
	public static void closeConnections(Connection... connections) {
		if (connections == null) {
			return;
		}
		for (Connection c : connections) {
			if (c != null) {
				try {
					c.close();
				} catch (SQLException e) {
					// 关闭失败忽略
				}
			}
		}
	}

	public static void closeStatements(Statement... statements) {
		if (statements == null) {
			return;
		}
		for (Statement s : statements) {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
					// 关闭失败忽略
				}
			}
		}
	}

	public static void closeResultSets(ResultSet... resultSets) {
		if (resultSets == null) {
			return;
		}
		for (ResultSet r : resultSets) {
			if (r != null) {
				try {
					r.close();
				} catch (SQLException e) {
					// 关闭失败忽略
				}
			}
		}
	}
}
