/*
 * Binds text values to named query parameters according to a DataType, converting them first to
 * BigDecimal or Date. Table-comment lookup and user table listing are delegated to DBUtils, with
 * the data source chosen by the table's jndi.
 */
package com.fenrito.platform.dynaform.util;

import com.fenrito.platform.dynaform.entity.DynaformTable;
import com.fenrito.platform.dynaform.form.FormTable;
import com.fenrito.platform.dynaquery.entity.DataType;
import com.fenrito.platform.util.DBUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DbUtils {

	/**
	 * 绑定命名查询的参数
	 */
	public static void bindNamedQuery(NamedQueryHelper query, String name, DataType type, String value) {
		// String and Clob both bind the raw text as VARCHAR, unconverted.
		if (DataType.String == type || DataType.Clob == type) {
			query.bindParameter(name, Types.VARCHAR, value);
		} else if (DataType.BigDecimal == type) {
			BigDecimal bigDecimal = null;
			// An empty or null value binds a null NUMERIC. Non-numeric text such as "abc" makes
			// the BigDecimal constructor throw NumberFormatException.
			if (!StringUtils.isEmpty(value)) {
				bigDecimal = new BigDecimal(value);
			}
			query.bindParameter(name, Types.NUMERIC, bigDecimal);
		} else if (DataType.Timestamp == type) {
			// The parsed date is bound as DATE, the same SQL type parseSqlType gives Timestamp.
			Date date = DateUtils.parseDate(value);
			query.bindParameter(name, Types.DATE, date);
		} else {
			// ByteArray, Blob and a null type all reach this branch.
			throw new PlatformException("DbUtils调用bindNamedQuery时出现不支持的数据类型! ->[type:" + type + "]");
		}
	}

	/**
	 * 根据DynaformTable的jndi获取配置的数据源，而后查询数据表的注释
	 */
	public static Map<String, String> findTableComments(DynaformTable dynaformTable) {
		String table = dynaformTable.getTable();
		String jndi = dynaformTable.getJndi();
		// Both overloads differ only in where the table name and jndi are read from.
		return DBUtils.findTableComments(table, jndi);
	}

	/**
	 * 根据FormTable的jndi获取配置的数据源，而后查询数据表的注释
	 */
	public static Map<String, String> findTableComments(FormTable table) {
		String tableName = table.getName();
		String jndi = table.getJndi();
		return DBUtils.findTableComments(tableName, jndi);
	}

	/**
	 * Unlike the other methods this one is not static, so it needs a DbUtils instance.
	 */
	public List<String> getAllTables() {
		return DBUtils.getDBHandler().getUserTables();
	}
}
