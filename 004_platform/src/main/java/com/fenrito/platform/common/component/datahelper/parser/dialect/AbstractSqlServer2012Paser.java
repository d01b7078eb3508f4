/*
 * Builds SQL Server 2012 paged queries by appending OFFSET/FETCH to the permission-filtered SQL
 * and binding the start row and page size, in that order.
 */
package com.fenrito.platform.common.component.datahelper.parser.dialect;

import com.github.pagehelper.Page;
import com.fenrito.platform.common.component.datahelper.parser.AbstractDialectParser;

import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;

/**
 * 抽象SqlServer2012解析类
 */
public abstract class AbstractSqlServer2012Paser extends AbstractDialectParser {

	/**
	 * 获取分页SQL（先按数据权限封装）
	 */
	@Override
	public String getPageSql(String sql) {
		String newSql = buildDataSql(sql);
		StringBuilder sqlBuilder = new StringBuilder(newSql.length() + 120);
		sqlBuilder.append(newSql);
		// SQL Server accepts OFFSET/FETCH only after an ORDER BY, so the statement returned by
		// buildDataSql must already end with one.
		sqlBuilder.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
		return sqlBuilder.toString();
	}

	/**
	 * 设置分页参数：起始行、每页条数
	 */
	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql,
			Page<?> page) {
		Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
		// Page 1 of size 15 binds OFFSET 0 and FETCH NEXT 15, returning rows 1 to 15.
		paramMap.put(PAGEPARAMETER_FIRST, page.getStartRow());
		paramMap.put(PAGEPARAMETER_SECOND, page.getPageSize());
		return paramMap;
	}
}
