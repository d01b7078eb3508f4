/*
 * Builds the data-permission query: the parent-built SQL is filtered so the column named by
 * dataAuth begins with SJQX.ZZDH.
 */
package com.fenrito.platform.common.component.datahelper.parser.dialect.impl;

import com.fenrito.platform.common.component.datahelper.model.DataAuthVO;
import com.fenrito.platform.common.component.datahelper.parser.dialect.AbstractSqlServerParser;

/**
 * SqlServer解析类
 */
public class SqlServerParser extends AbstractSqlServerParser {
	
	/**
	 * 获取方言的数据权限SQL
	 */
	@Override
	public String getDialectDataAuthSql(DataAuthVO dataAuth, String sql) {
		StringBuilder sqlBuilder = new StringBuilder(sql.length() + 50);
		sqlBuilder.append(buildDataAuthSql(dataAuth, sql));
		// Here the + operator joins the wildcard, so ZZDH 02 yields the pattern 02% and admits
		// 0201.
		sqlBuilder.append(" WHERE TMP_DATA.").append(dataAuth.getColumnName()).append(" LIKE SJQX.ZZDH + '%'");
		return sqlBuilder.toString();
	}
}
