/*
 * Provides null-tolerant string checks, equality and lower-casing for the report classes.
 */
package com.fenrito.platform.wordreport.common.utils;

import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null 或长度为0
	 */
	public static boolean isEmpty(String str) {
		return null == str || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 两个字符串是否相等，都为 null 时相等
	 */
	public static boolean isEuqals(String str1, String str2) {
		return null == str1 ? null == str2 : str1.equals(str2);
	}

	/**
	 * 转小写，null 返回 null
	 */
	public static String toLowerCase(String str) {
		// Locale.ROOT keeps the lower-casing the same under any default locale.
		return null == str ? null : str.toLowerCase(Locale.ROOT);
	}
}
