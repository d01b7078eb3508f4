/*
 * Static helpers that bind a string value to a named query according to its DataType, converting
 * it to the matching Java type. Thin wrappers pass a table name and JNDI name to the platform
 * DBUtils to read column comments, or list the user tables.
 */
package com.fenrito.platform.v3.dynaform.util;

import com.fenrito.platform.v3.dynaform.entity.DynaformTable;
import com.fenrito.platform.v3.dynaform.form.FormTable;
import com.fenrito.platform.v3.dynaquery.entity.DataType;
import com.fenrito.platform.v3.util.DBUtils;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: 数据库工具类</p>
 */
public class DbUtils {
	
	/**
	 * 把命名查询参数绑定到查询对象上
	 * @param query 命名查询
	 * @param cellName 字段名
	 * @param type 字段数据类型
	 * @param value 字段值
	 */
	public static void bindNamedQuery(NamedQueryHelper query, String cellName, DataType type, String value) {
		// Clob values are bound exactly like strings, as VARCHAR with the text unchanged.
		if(DataType.String == type || DataType.Clob == type) {
			query.bindParameter(cellName,  Types.VARCHAR, value); 
		} else if(DataType.BigDecimal == type) {
			BigDecimal v = null;
			// An empty value binds a NUMERIC null; otherwise the text must parse as a number, e.g.
			// "12.50" binds BigDecimal 12.50, and non-numeric text throws NumberFormatException.
			if(!StringUtils.isEmpty(value))
				v = new BigDecimal(value);
			query.bindParameter(cellName, Types.NUMERIC, v);
		} else if(DataType.Timestamp == type) {
			Date v =  DateUtils.parseDate(value);
			// Timestamps are bound as Types.DATE, the same code DataType.parseSqlType gives.
			query.bindParameter(cellName, Types.DATE, v);
		} else {
			// ByteArray, Blob and a null type all end here.
			throw new PlatformException("DbUtils调用bindNamedQuery时出现不支持的数据类型! ->[type:" + type + "]");
		}
	}
	
	public static Map<String, String> findTableComments(DynaformTable dynaformTable) {
		String table = dynaformTable.getTable();
		String jndi = dynaformTable.getJndi();
		Map<String, String> data = DBUtils.findTableComments(table, jndi);
		return data;
	}
	
	/**
	 * 查询表的字段注释
	 * @param table 表对象 
	 */
	public static Map<String, String> findTableComments(FormTable table) {
		String tableName = table.getName();
		String jndi = table.getJndi();
		Map<String, String> data = DBUtils.findTableComments(tableName, jndi);
		return data;
	}
	
	/**
	 * 查询所有的表
	 * @return 所有的表
	 */
	public List<String> getAllTables() {
		List<String> tables = DBUtils.getDBHandler().getUserTables();
		return tables;
	}
	
}
