/*
 * Parses integers with a fallback default and counts groups by ceiling division, returning 0 for
 * non-positive inputs.
 */
package com.fenrito.platform.wordreport.common.utils;

/**
 * 数字工具类
 */
public class NumberUtils {

	/**
	 * 字符串转整数，为空或不是整数时返回默认值
	 */
	public static int toInt(String str, int defaultValue) {
		if (null == str) {
			return defaultValue;
		}
		try {
			// Whitespace is trimmed first, so " 12 " parses to 12, while "1.5" falls back to the
			// default.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * total 个元素按每组 size 个分组的组数（向上取整），如 10 个每组 3 个为 4 组；size 不大于0时为0
	 */
	public static int calculateNum(int total, int size) {
		if (size <= 0 || total <= 0) {
			return 0;
		}
		return (total + size - 1) / size;
	}
}
