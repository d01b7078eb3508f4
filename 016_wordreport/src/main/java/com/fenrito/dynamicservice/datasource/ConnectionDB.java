/*
 * Runs SQL against a named data source for dynamic services. Each public call takes its own
 * connection from the registered provider and closes it before returning, so an instance holds no
 * connection between calls. Queries return rows as ordered maps. Updates run as one transaction
 * that either commits or rolls back. Paging SQL is built for each database product, and the
 * product name is cached across all instances.
 */
package com.fenrito.dynamicservice.datasource;

import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 动态服务的JDBC访问类：按数据源名称（null 为默认数据源）从已注册的连接提供者取连接，
 * 每次调用取一个连接并在结束时关闭。查询结果每行为一个 Map，键为列标签
 */
public class ConnectionDB {

	/**
	 * Map key used for a null data source name, because ConcurrentHashMap rejects null keys.
	 */
	private static final String DEFAULT_KEY = "";

	/** 数据源名称到数据库产品名（大写）的缓存，用于生成分页SQL */
	private static final Map<String, String> PRODUCT_NAMES = new ConcurrentHashMap<String, String>();

	/**
	 * null selects the provider's default data source; this name also serves as the cache key for
	 * the product name.
	 */
	private final String dataSourceName;

	public ConnectionDB(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * 执行查询，params 可为 null
	 */
	public List<Map<String, Object>> excuteQuery(String sql, Object[] params) {
		// Declared outside the try so that the finally block can close whatever was opened, even
		// if a later step threw.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			stmt = conn.prepareStatement(sql);
			bindParams(stmt, params);
			rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= count; i++) {
					// Keys are column labels, so an alias in the SQL becomes the key.
					// LinkedHashMap keeps select-list order, and a repeated label keeps only the
					// value of its last column.
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				result.add(row);
			}
			return result;
		} catch (SQLException e) {
			// SQL errors are rethrown as unchecked exceptions carrying the statement text; the
			// finally block still closes rs, stmt and conn.
			throw new ServiceManagerException("查询执行失败：" + sql, e);
		} finally {
			close(rs, stmt, conn);
		}
	}

	/**
	 * 执行查询并返回第一行第一列的值，无结果时返回 null
	 */
	public Object executeQuerySingle(String sql, Object[] params) {
		List<Map<String, Object>> rows = excuteQuery(sql, params);
		// The second check covers a row with no columns. Null also comes back when the first cell
		// itself holds SQL NULL.
		if (rows.isEmpty() || rows.get(0).isEmpty()) {
			return null;
		}
		// A LinkedHashMap iterates its values in insertion order, so this is the first selected
		// column.
		return rows.get(0).values().iterator().next();
	}

	/**
	 * 在一个事务中执行一条更新语句，返回影响行数
	 */
	public int executeUpdate(String sql, Object[] params) {
		// Wraps the single statement as a one-element batch, so it gets the same transaction,
		// commit and rollback handling.
		List<String> sqls = new ArrayList<String>();
		sqls.add(sql);
		List<Object[]> paramsList = new ArrayList<Object[]>();
		paramsList.add(params);
		return executeUpdate(sqls, paramsList);
	}

	/**
	 * 在一个事务中依次执行多条更新语句，第 i 条语句使用 params 的第 i 组参数；任一条失败则全部回滚。
	 * 返回影响行数之和
	 */
	public int executeUpdate(List<String> sqls, List<Object[]> params) {
		// A null or empty list returns 0 without taking a connection.
		if (null == sqls || sqls.isEmpty()) {
			return 0;
		}
		Connection conn = null;
		boolean autoCommit = true;
		int total = 0;
		try {
			conn = getConnection();
			// The original auto-commit mode is saved so that the finally block can restore it
			// before the connection is closed.
			autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			for (int i = 0; i < sqls.size(); i++) {
				PreparedStatement stmt = conn.prepareStatement(sqls.get(i));
				try {
					// A null or short params list leaves later statements without bound
					// parameters, e.g. three statements with one params entry bind only the first.
					bindParams(stmt, (null != params && params.size() > i) ? params.get(i) : null);
					total += stmt.executeUpdate();
				} finally {
					// Each statement is closed right after it runs, so a long list holds only one
					// open statement at a time.
					stmt.close();
				}
			}
			// Commits only after every statement has succeeded; total sums the update counts, e.g.
			// 2 rows then 3 rows returns 5.
			conn.commit();
			return total;
		} catch (SQLException e) {
			rollback(conn);
			throw new ServiceManagerException("更新执行失败：" + sqls, e);
		} catch (RuntimeException e) {
			// Unchecked failures also roll back and are rethrown unchanged, so no part of the
			// batch is committed.
			rollback(conn);
			throw e;
		} finally {
			if (null != conn) {
				try {
					conn.setAutoCommit(autoCommit);
				} catch (SQLException e) {
					// 连接随后关闭，恢复失败不影响结果
				}
			}
			close(null, null, conn);
		}
	}

	/**
	 * 生成分页SQL，page 从1开始
	 */
	public String getPageSql(String sql, int page, int rows) {
		int pageNumber = page < 1 ? 1 : page;
		int pageSize = rows < 1 ? 1 : rows;
		// Values below 1 were raised to 1 above. The 1-based page becomes a 0-based row offset:
		// page 3 with 10 rows gives start 20, which yields rows 21 to 30.
		int start = (pageNumber - 1) * pageSize;
		String product = getProductName();
		// Oracle and DM use nested ROWNUM: with start 20 and 10 rows, the inner query keeps rows
		// up to 30 and the outer query drops the first 20.
		if (product.contains("ORACLE") || product.startsWith("DM")) {
			return "SELECT * FROM (SELECT T_PAGE_.*, ROWNUM RN_PAGE_ FROM (" + sql + ") T_PAGE_ WHERE ROWNUM <= "
					+ (start + pageSize) + ") WHERE RN_PAGE_ > " + start;
		}
		if (product.contains("MYSQL") || product.contains("MARIADB")) {
			// MySQL and MariaDB take LIMIT offset, count, e.g. LIMIT 20, 10.
			return sql + " LIMIT " + start + ", " + pageSize;
		}
		// Every other product gets LIMIT count OFFSET start, e.g. LIMIT 10 OFFSET 20. The clause
		// is appended to the SQL, so that SQL must not end in its own limit clause or a semicolon.
		return sql + " LIMIT " + pageSize + " OFFSET " + start;
	}

	/**
	 * Queries the product name once for each data source and caches it in upper case; concurrent
	 * first calls may both query, and the later put writes the same value.
	 */
	private String getProductName() {
		String key = null == dataSourceName ? DEFAULT_KEY : dataSourceName;
		String product = PRODUCT_NAMES.get(key);
		if (null != product) {
			return product;
		}
		Connection conn = null;
		try {
			conn = getConnection();
			product = conn.getMetaData().getDatabaseProductName().toUpperCase();
			PRODUCT_NAMES.put(key, product);
			return product;
		} catch (SQLException e) {
			throw new ServiceManagerException("无法获取数据库类型", e);
		} finally {
			close(null, null, conn);
		}
	}

	private Connection getConnection() throws SQLException {
		// The provider is looked up on every call, and a null connection becomes an unchecked
		// exception that names the data source.
		Connection conn = AbstractConnectionProvider.getProvider().getConnection(dataSourceName);
		if (null == conn) {
			throw new ServiceManagerException("无法获取数据源[" + dataSourceName + "]的连接");
		}
		return conn;
	}

	private void bindParams(PreparedStatement stmt, Object[] params) throws SQLException {
		if (null == params) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			Object value = params[i];
			if (null == value) {
				// JDBC parameters are 1-based, hence i + 1; a null is bound as a VARCHAR null.
				stmt.setNull(i + 1, Types.VARCHAR);
			} else if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
					&& !(value instanceof Timestamp) && !(value instanceof java.sql.Time)) {
				// A plain java.util.Date becomes a Timestamp so that its time of day is kept; the
				// java.sql Date, Time and Timestamp types go to setObject unchanged.
				stmt.setTimestamp(i + 1, new Timestamp(((java.util.Date) value).getTime()));
			} else {
				stmt.setObject(i + 1, value);
			}
		}
	}

	private void rollback(Connection conn) {
		// conn is null when getConnection failed, and then there is nothing to roll back.
		if (null == conn) {
			return;
		}
		try {
			conn.rollback();
		} catch (SQLException e) {
			// 原异常更重要，回滚失败不再抛出
		}
	}

	/**
	 * Closes in reverse order of opening, each step in its own try so that one failure does not
	 * stop the others; any argument may be null.
	 */
	private void close(ResultSet rs, PreparedStatement stmt, Connection conn) {
		try {
			if (null != rs) {
				rs.close();
			}
		} catch (SQLException e) {
			// ignore
		}
		try {
			if (null != stmt) {
				stmt.close();
			}
		} catch (SQLException e) {
			// ignore
		}
		try {
			if (null != conn) {
				conn.close();
			}
		} catch (SQLException e) {
			// ignore
		}
	}
}
