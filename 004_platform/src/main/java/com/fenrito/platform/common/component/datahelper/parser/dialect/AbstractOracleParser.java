/*
 * Builds Oracle paged queries by wrapping the permission-filtered SQL in two nested selects over
 * ROWNUM, and binds the end row to the inner bound and the start row to the outer bound.
 */
package com.fenrito.platform.common.component.datahelper.parser.dialect;

import com.github.pagehelper.Page;
import com.fenrito.platform.common.component.datahelper.parser.AbstractDialectParser;

import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;

/**
 * 抽象Oracle解析类
 */
public abstract class AbstractOracleParser extends AbstractDialectParser {

	/**
	 * 获取分页SQL（先按数据权限封装）
	 */
	@Override
	public String getPageSql(String sql) {
		String newSql = buildDataSql(sql);
		StringBuilder sqlBuilder = new StringBuilder(newSql.length() + 120);
		// ROWNUM is assigned as rows are fetched, so the upper bound is applied inside and the
		// numbered column row_id is filtered outside; a single ROWNUM > n test would match
		// nothing.
		sqlBuilder.append("select * from ( select tmp_page.*, rownum row_id from ( ");
		sqlBuilder.append(newSql);
		sqlBuilder.append(" ) tmp_page where rownum <= ? ) where row_id > ?");
		return sqlBuilder.toString();
	}

	/**
	 * 设置分页参数：结束行、起始行
	 */
	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql,
			Page<?> page) {
		Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
		// The end row fills the first placeholder and the start row the second; for page 2 of size
		// 10, endRow 20 and startRow 10 keep rows 11 to 20.
		paramMap.put(PAGEPARAMETER_FIRST, page.getEndRow());
		paramMap.put(PAGEPARAMETER_SECOND, page.getStartRow());
		return paramMap;
	}
}
