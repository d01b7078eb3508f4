/*
 * Removes every whitespace character anywhere in the string, not only at the ends, so "a b\n"
 * becomes "ab".
 */
package com.fenrito.platform.wordreport.common.utils;

/**
 * 字符串转换工具类
 */
public class StringConvertUtils {

	/**
	 * 去掉字符串中的空格、制表符和回车换行，null 返回空串
	 */
	public static String replaceBlank(String str) {
		if (null == str) {
			return "";
		}
		return str.replaceAll("\\s+", "");
	}
}
