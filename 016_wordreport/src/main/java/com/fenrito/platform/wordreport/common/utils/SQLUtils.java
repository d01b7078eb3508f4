/*
 * Reads a Clob into a String from position 1, the first JDBC position, and turns null into an
 * empty string.
 */
package com.fenrito.platform.wordreport.common.utils;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * SQL相关工具类
 */
public class SQLUtils {

	/**
	 * Clob 转字符串，null 返回空串
	 */
	public static String clob2string(Clob clob) throws SQLException {
		if (null == clob) {
			return "";
		}
		return clob.getSubString(1, (int) clob.length());
	}
}
