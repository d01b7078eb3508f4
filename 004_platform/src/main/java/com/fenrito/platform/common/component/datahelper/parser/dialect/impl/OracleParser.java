/*
 * Builds the data-permission query by appending a filter to the parent-built SQL, keeping rows
 * whose permission column starts with SJQX.ZZDH.
 */
package com.fenrito.platform.common.component.datahelper.parser.dialect.impl;

import com.fenrito.platform.common.component.datahelper.model.DataAuthVO;
import com.fenrito.platform.common.component.datahelper.parser.dialect.AbstractOracleParser;

/**
 * Oracle数据解析类
 */
public class OracleParser extends AbstractOracleParser {

	/**
	 * 获取方言的数据权限SQL
	 */
	@Override
	public String getDialectDataAuthSql(DataAuthVO dataAuth, String sql) {
		StringBuilder sqlBuilder = new StringBuilder(sql.length() + 50);
		sqlBuilder.append(buildDataAuthSql(dataAuth, sql));
		// The wildcard is joined with CONCAT, so ZZDH 01 admits 01 and 0199 but never 201.
		sqlBuilder
				.append(" WHERE TMP_DATA.")
				.append(dataAuth.getColumnName())
				.append(" LIKE CONCAT(SJQX.ZZDH, '%')");
		return sqlBuilder.toString();
	}
}
