/*
 * Converts data for the dynamic services. toString maps null to an empty string. toLowerCaseKeys
 * copies query rows into new LinkedHashMaps, lower-casing the keys and reading Clob values into
 * Strings, and leaves the input unchanged. A null list gives an empty list and a null row gives an
 * empty map.
 */
package com.fenrito.dynamicservice.utils;

import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 动态服务的数据转换工具
 */
public class TransformUtil {

	private TransformUtil() {
	}

	/**
	 * 转为字符串，null 转为空串
	 */
	public static String toString(Object value) {
		return null == value ? "" : String.valueOf(value);
	}

	/**
	 * 数据行的列名统一转为小写（报表按小写列名取值），Clob 转为字符串
	 */
	public static List<Map<String, Object>> toLowerCaseKeys(List<Map<String, Object>> rows) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (null == rows) {
			return result;
		}
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			if (null != row) {
				for (Map.Entry<String, Object> entry : row.entrySet()) {
					// Locale.ROOT makes the result independent of the default locale (a Turkish
					// locale would turn "ID" into a dotless-i form). Keys differing only by case
					// collapse, and the later column wins.
					String key = null == entry.getKey() ? null : entry.getKey().toLowerCase(Locale.ROOT);
					item.put(key, clobToString(entry.getValue()));
				}
			}
			result.add(item);
		}
		return result;
	}

	private static Object clobToString(Object value) {
		if (!(value instanceof Clob)) {
			return value;
		}
		Clob clob = (Clob) value;
		try {
			// Reads the whole Clob starting at position 1, since JDBC Clob positions are 1-based.
			return clob.getSubString(1, (int) clob.length());
		} catch (SQLException e) {
			throw new IllegalStateException("Clob字段读取失败", e);
		}
	}
}
