/*
 * Builds SQL Server paged queries. The query first goes through the parent's buildDataSql, then
 * PageHelper's SqlServer converter, using the page start row and size bound to the current thread.
 * The page bounds are passed to the converter as plain ints, so the bound SQL's own parameter
 * mappings are returned unchanged and mapped-statement caching is reported as unsupported.
 */
package com.fenrito.platform.common.component.datahelper.parser.dialect;

import com.github.pagehelper.Page;
import com.github.pagehelper.SqlUtil;
import com.github.pagehelper.parser.SqlServer;
import com.fenrito.platform.common.component.datahelper.parser.AbstractDialectParser;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;

/**
 * 抽象SqlServer解析类
 */
public abstract class AbstractSqlServerParser extends AbstractDialectParser {

	/**
	 * One converter instance is shared by every call made on this parser.
	 */
	private SqlServer pageSql = new SqlServer();

	/**
	 * SQL Server 不支持
	 */
	public boolean isSupportedMappedStatementCache() {
		return false;
	}

	/**
	 * SQL Server 无需追加翻页属性
	 */
	public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
		return boundSql.getParameterMappings();
	}

	/**
	 * 获取分页SQL
	 */
	public String getPageSql(String sql) {
		// The page is read from PageHelper's thread-local. getPageSql only works on a thread where
		// paging was started; otherwise page is null and the conversion below throws a
		// NullPointerException.
		Page<?> page = SqlUtil.getLocalPage();
		// The extra 14 characters only size the builder's initial capacity; it grows if newSql is
		// longer.
		StringBuilder sqlBuilder = new StringBuilder(sql.length() + 14);
		String newSql = buildDataSql(sql);
		sqlBuilder.append(newSql);
		// For example, page 3 with a size of 10 gives start row 20 and page size 10 here.
		return pageSql.convertToPageSql(sqlBuilder.toString(), page.getStartRow(), page.getPageSize());
	}

	/**
	 * 沿用父类的分页参数设置
	 */
	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql,
			Page<?> page) {
		// This delegates unchanged, so the page parameter map follows the parent's rules exactly.
		return super.setPageParameter(ms, parameterObject, boundSql, page);
	}
}
