/*
 * Wraps a caller's SELECT in paging SQL for one page of a PagedHelper. The dialect is chosen by a
 * type code or a DatabaseType. The #ORDERSTRING# placeholder in the caller's query is then
 * replaced with an ORDER BY clause built from the helper. Each adapting overload sends the call to
 * one dialect method and falls back to the Oracle ROWNUM form for any value it does not recognise.
 * Each dialect method works out its row bounds from getCurrent() and getPageSize() and keeps no
 * state. The only shared value is CURRENT_DATABASE, fixed once when the class is initialised.
 */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.generator.core.SystemDbLoader;
import com.fenrito.platform.v3.util.helper.PagedHelper;

/**
 * 根据数据库类型进行SQL 查询语句分页适配器.
 * 
 */
public class DatabaseAdapter {
	/**
	 * Type codes matched by the int-based adapting overloads; SQLSERVER2012 and SQLSERVER2014 lead
	 * to the same OFFSET/FETCH method, and any code not listed pages with the Oracle form.
	 */
	public static final int ORACLE = 1;
	public static final int SQLSERVER = 2;
	public static final int MYSQL = 3;
	public static final int SQLSERVER2005 = 4;
	public static final int SQLSERVER2012 = 8;
	public static final int SQLSERVER2014 = 12;
	public static final int DM = 20;

	/**
	 * 当前数据库类型.
	 */
	public final static int CURRENT_DATABASE = SystemDbLoader.getDbtype();

	/**
	 * 默认的排序字符串占位符.
	 */
	private static final String P_ORDERSTRING = "#ORDERSTRING#";

	/**
	 * 根据配置文件中配置的当前数据库类型对SQL语句进行适配.
	 * 
	 * @param sql
	 *            SQL语句
	 * @param info
	 *            {@code PagedHelper} 对象
	 * @return 分页后的SQL
	 */
	public static String adapting(String sql, PagedHelper info) {
		// Compares against the value read once at class initialisation, so a change to the
		// configured type after that point is not seen by this overload.
		if (CURRENT_DATABASE == ORACLE) {
			return oracleAdapting(sql, info);
		} else if (CURRENT_DATABASE == SQLSERVER) {
			return mssqlAdapting(sql, info);
		} else if (CURRENT_DATABASE == MYSQL) {
			return mysqlAdapting(sql, info);
		} else if (CURRENT_DATABASE == SQLSERVER2005) {
			return sqlserver2005Adapting(sql, info);
		} else if (CURRENT_DATABASE == SQLSERVER2012 || CURRENT_DATABASE == SQLSERVER2014) {
			return sqlserver2012Adapting(sql, info);
		} else if (CURRENT_DATABASE == DM) {
			return dmAdapting(sql, info);
		}
		// Unrecognised codes, including zero, page with the Oracle ROWNUM form.
		return oracleAdapting(sql, info);
	}

	/**
	 * 根据参数指定的数据库类型对SQL语句进行适配.
	 * 
	 * @param sql
	 *            SQL语句
	 * @param info
	 *            {@code PagedHelper} 对象
	 * @param db
	 *            指定的数据库类型
	 * @return 分页后的SQL
	 */
	public static String adapting(String sql, PagedHelper info, int db) {
		if (db == ORACLE) {
			return oracleAdapting(sql, info);
		} else if (db == SQLSERVER) {
			return mssqlAdapting(sql, info);
		} else if (db == MYSQL) {
			return mysqlAdapting(sql, info);
		} else if (db == SQLSERVER2005) {
			return sqlserver2005Adapting(sql, info);
		} else if (db == SQLSERVER2012 || db == SQLSERVER2014) {
			return sqlserver2012Adapting(sql, info);
		} else if (db == 20) {
			return dmAdapting(sql, info);
		}
		return oracleAdapting(sql, info);
	}

	/**
	 * 根据参数指定的数据库类型对SQL语句进行适配.
	 * 
	 * @param sql
	 *            SQL语句
	 * @param info
	 *            {@code PagedHelper} 对象
	 * @param type
	 *            指定的数据库类型
	 * @return 分页后的SQL
	 */
	public static String adapting(String sql, PagedHelper info, DatabaseType type) {
		// Enum constants are compared by reference; a null type matches nothing and, like DB2,
		// SQLITE, SYBASE and UNKNOW, falls through to the Oracle form.
		if (DatabaseType.ORACLE == type) {
			return oracleAdapting(sql, info);
		} else if (DatabaseType.MSSQL == type) {
			return mssqlAdapting(sql, info);
		} else if (DatabaseType.MYSQL == type) {
			return mysqlAdapting(sql, info);
		} else if (DatabaseType.MSSQL2005 == type || DatabaseType.MSSQL2008 == type) {
			// MSSQL2008 shares the ROW_NUMBER form used for 2005.
			return sqlserver2005Adapting(sql, info);
		} else if (DatabaseType.MSSQL2012 == type || DatabaseType.MSSQL2014 == type) {
			return sqlserver2012Adapting(sql, info);
		} else if (DatabaseType.DM == type) {
			return dmAdapting(sql, info);
		}
		return oracleAdapting(sql, info);
	}

	/**
	 * 针对ORACLE数据库进行的适配.
	 * 
	 * @param sql
	 *            SQL语句
	 * @param info
	 *            {@code PagedHelper} 对象
	 * @return 分页后的查询语句
	 */
	public static String oracleAdapting(String sql, PagedHelper info) {
		StringBuilder buffer = new StringBuilder(1000);
		// Page 3 of size 10 gives start 20 and end 30, so the outer filter keeps ROWNUM_ 21
		// through 30; page numbers are not clamped, so page 0 gives end 0 and no rows.
		int start = (info.getCurrent() - 1) * info.getPageSize();
		int end = info.getCurrent() * info.getPageSize();
		// The inner query caps rows at end, then exposes ROWNUM as ROWNUM_ so the outer query can
		// apply the lower bound, which a greater-than test on ROWNUM itself cannot do.
		buffer.append(" SELECT * FROM ( SELECT ROW_.*, ROWNUM ROWNUM_ FROM ( ");
		buffer.append(sql);
		buffer.append(" ) ROW_ WHERE ROWNUM <= " + end + ")");
		buffer.append(" WHERE ROWNUM_ > " + start);

		String orderString = "";
		// A nonblank getOrderBy() wins and gets ASC only when getWay() is "asc" in any case,
		// otherwise DESC, also for a null way; getOrderByAndWay() is used verbatim only as a
		// fallback, and with neither the placeholder is simply removed.
		if (info.getOrderBy() != null && !"".equals(info.getOrderBy().trim())) {
			// 拼装排序字段
			orderString = " ORDER BY " + info.getOrderBy();
			// 拼装排序方式
			orderString += "asc".equalsIgnoreCase(info.getWay()) ? " ASC " : " DESC ";
		} else if (!StringUtils.isEmpty(info.getOrderByAndWay())) {
			orderString = " ORDER BY " + info.getOrderByAndWay();
		}

		// 替换默认的排序字符串
		return buffer.toString().replaceAll(P_ORDERSTRING, orderString);
	}

	/**
	 * 针对达梦数据库进行的适配.
	 * 
	 * @param sql
	 *            SQL语句
	 * @param info
	 *            {@code PagedHelper} 对象
	 * @return 分页后的查询语句
	 */
	public static String dmAdapting(String sql, PagedHelper info) {
		// Builds the same ROWNUM wrapper and ORDER BY substitution as oracleAdapting.
		StringBuilder buffer = new StringBuilder(1000);
		int start = (info.getCurrent() - 1) * info.getPageSize();
		int end = info.getCurrent() * info.getPageSize();

		buffer.append(" SELECT * FROM ( SELECT ROW_.*, ROWNUM ROWNUM_ FROM ( ");
		buffer.append(sql);
		buffer.append(" ) ROW_ WHERE ROWNUM <= " + end + ")");
		buffer.append(" WHERE ROWNUM_ > " + start);

		String orderString = "";
		if (info.getOrderBy() != null && !"".equals(info.getOrderBy().trim())) {
			// 拼装排序字段
			orderString = " ORDER BY " + info.getOrderBy();
			// 拼装排序方式
			orderString += "asc".equalsIgnoreCase(info.getWay()) ? " ASC " : " DESC ";
		} else if (!StringUtils.isEmpty(info.getOrderByAndWay())) {
			orderString = " ORDER BY " + info.getOrderByAndWay();
		}

		// 替换默认的排序字符串
		return buffer.toString().replaceAll(P_ORDERSTRING, orderString);
	}

	/**
	 * 针对Microsoft SQL Server 数据库进行适配.
	 * 
	 * @param sql
	 *            查询语句
	 * @param info
	 *            {@code PagedHelper} 对象
	 * @return 分页后的查询语句
	 * @throws IllegalArgumentException
	 *             未指定排序字段
	 */
	public static String mssqlAdapting(String sql, PagedHelper info) {
		// The order field is mandatory because this form pages with TOP plus a MAX or MIN of that
		// column instead of row numbers; getOrderByAndWay() is not consulted.
		String field = info.getOrderBy();

		if (field == null || "".equals(field.trim())) {
			throw new IllegalArgumentException("使用SQL SERVER数据库的分页适配器必须指定排序字段和排序方向");
		}

		StringBuilder buffer = new StringBuilder(1000);
		// Page 3 of size 10 gives top 30, reduced below to 20, so the query takes TOP 10 rows
		// whose field is beyond the boundary value of the first 20 rows.
		int top = info.getCurrent() * info.getPageSize();
		if ("asc".equalsIgnoreCase(info.getWay())) {
			buffer.append(" SELECT TOP " + info.getPageSize() + " * FROM (" + sql + ") MS_PAGED_QUERY").append('\n');
			// On page 1 top equals the page size, so no boundary filter is added and the plain TOP
			// query is used.
			if (top > info.getPageSize()) {
				top = top - info.getPageSize();
				buffer.append(" WHERE MS_PAGED_QUERY." + field + " > (");
				buffer.append("     SELECT MAX(" + field + ") FROM (");
				buffer.append("         (SELECT TOP " + top + " " + field + " FROM (");
				buffer.append("             " + sql + ")  MS_PAGED_RECORD");
				buffer.append("         ORDER BY MS_PAGED_RECORD." + field + ")) as MS_PAGED_RESULT )");
			}
			buffer.append(" ORDER BY MS_PAGED_QUERY." + field + " ASC");
		} else {
			// Any way other than "asc", including null, takes this branch, which uses less-than
			// against the MIN of the first top values in descending order.
			buffer.append(" SELECT TOP " + info.getPageSize() + " * FROM (" + sql + ") MS_PAGED_QUERY").append('\n');
			if (top > info.getPageSize()) {
				top = top - info.getPageSize();
				buffer.append(" WHERE MS_PAGED_QUERY." + field + " < (");
				buffer.append("     SELECT MIN(" + field + ") FROM (");
				buffer.append("         (SELECT TOP " + top + " " + field + " FROM (");
				buffer.append("             " + sql + ")  MS_PAGED_RECORD");
				buffer.append("         ORDER BY MS_PAGED_RECORD." + field + " DESC)) as MS_PAGED_RESULT )");
			}
			buffer.append(" ORDER BY MS_PAGED_QUERY." + field + " DESC");
		}
		System.out.println("查询语句:\n" + buffer.toString());
		// 替换默认的排序字符串
		return buffer.toString().replaceAll(P_ORDERSTRING, "");

	}

	/**
	 * SQL SERVER 2005 ROW_NUMBER分页机制
	 * 
	 * @param sql
	 *            查询Sql语句
	 * @param info
	 *            分页信息
	 * @return 分页查询语句，按 MS_PAGED_QUERY.ROWNUMBER BETWEEN 起止行号 过滤并排序
	 */
	public static String sqlserver2005Adapting(String sql, PagedHelper info) {

		StringBuffer sqladapte = new StringBuffer();
		// Bounds are 1-based and inclusive for BETWEEN: page 2 of size 10 gives 11 and 20.
		int start = (info.getCurrent() - 1) * info.getPageSize() + 1;
		int end = info.getCurrent() * info.getPageSize();

		String orderString = "";
		if (info.getOrderBy() != null && !"".equals(info.getOrderBy().trim())) {
			// 拼装排序字段
			orderString = " ORDER BY " + info.getOrderBy();
			// 拼装排序方式
			orderString += "asc".equalsIgnoreCase(info.getWay()) ? " ASC " : " DESC ";
		} else if (!StringUtils.isEmpty(info.getOrderByAndWay())) {
			orderString = " ORDER BY " + info.getOrderByAndWay();
		} else {
			// ROW_NUMBER() OVER needs an ORDER BY, so with no ordering given it orders by a
			// constant and row order is unspecified.
			orderString = " ORDER BY (SELECT NULL) ";
		}

		// Checks only that the text SELECT occurs somewhere, case-insensitively; otherwise a
		// PlatformException is thrown before the wrapper is built.
		int selectIndex = sql.trim().toUpperCase().indexOf("SELECT");
		if (selectIndex < 0) {
			throw new PlatformException("请检查查询语句是否正确!");
		}
		// The caller's query becomes derived table T, and its placeholder is later removed rather
		// than filled because ordering lives in the OVER clause.
		String backsql = "SELECT ROW_NUMBER() OVER(" + orderString + ") AS ROWNUMBER, T.* FROM (" + sql.trim() + ") T";

		sqladapte.append("SELECT * FROM ");
		sqladapte.append("(" + backsql + ") ");
		sqladapte.append(" MS_PAGED_QUERY WHERE MS_PAGED_QUERY.ROWNUMBER  BETWEEN " + start + " AND " + end
				+ " ORDER BY MS_PAGED_QUERY.ROWNUMBER");

		// 替换默认的排序字符串
		return sqladapte.toString().replaceAll(P_ORDERSTRING, "");
	}

	private static String sqlserver2012Adapting(String sql, PagedHelper info) {
		StringBuilder buffer = new StringBuilder(1000);

		// Pages below 1 count as page 1, so the offset is never negative: page 0 or 1 gives OFFSET
		// 0, and page 3 of size 10 gives OFFSET 20 FETCH NEXT 10.
		int current = info.getCurrent() < 1 ? 1 : info.getCurrent();

		int start = (current - 1) * info.getPageSize();

		buffer.append(sql);
		String orderString = "";
		if (info.getOrderBy() != null && !"".equals(info.getOrderBy().trim())) {
			// 拼装排序字段
			orderString = " ORDER BY " + info.getOrderBy();
			// 拼装排序方式
			orderString += "asc".equalsIgnoreCase(info.getWay()) ? " ASC " : " DESC ";
		} else if (!StringUtils.isEmpty(info.getOrderByAndWay())) {
			orderString = " ORDER BY " + info.getOrderByAndWay();
		} else {
			// OFFSET/FETCH needs an ORDER BY, so without any ordering the first select-list column
			// is used.
			orderString = " ORDER BY 1 ";
		}
		// If the caller marked where ordering belongs, the clause goes there; otherwise it is
		// appended after the query, just before OFFSET.
		if (buffer.toString().contains(P_ORDERSTRING)) {
			sql = buffer.toString().replaceAll(P_ORDERSTRING, orderString);
		} else {
			sql = buffer.toString() + orderString + " ";
		}
		sql += "OFFSET " + start + " ROWS FETCH NEXT " + info.getPageSize() + " ROWS ONLY";

		return sql;
	}

	/**
	 * Uses the LIMIT offset,count form; offsets from page 0 or below are raised to 0, and page 3
	 * of size 10 gives LIMIT 20,10.
	 */
	public static String mysqlAdapting(String sql, PagedHelper info) {
		StringBuilder buffer = new StringBuilder(1000);
		int start = (info.getCurrent() - 1) * info.getPageSize();
		start = start < 0 ? 0 : start;
		buffer.append(sql);
		buffer.append(String.format(" LIMIT %1$s,%2$s", start, info.getPageSize()));

		// This ORDER BY takes effect only through a placeholder in the caller's query; without
		// one, the LIMIT result keeps the query's own order.
		String orderString = "";
		if (info.getOrderBy() != null && !"".equals(info.getOrderBy().trim())) {
			// 拼装排序字段
			orderString = " ORDER BY " + info.getOrderBy();
			// 拼装排序方式
			orderString += "asc".equalsIgnoreCase(info.getWay()) ? " ASC " : " DESC ";
		} else if (!StringUtils.isEmpty(info.getOrderByAndWay())) {
			orderString = " ORDER BY " + info.getOrderByAndWay();
		}

		// 替换默认的排序字符串
		return buffer.toString().replaceAll(P_ORDERSTRING, orderString);
	}
}
