/*
 * Number helpers over commons-lang3 NumberUtils. The to* methods trim input and return a default
 * instead of throwing, and the create* methods pass strings straight through.
 * parseNumberStrToString rewrites numeric strings in plain decimal form.
 */
package com.fenrito.platform.common.utils;

import java.math.BigDecimal;

/**
 * <p>
 * 类说明：平台数字工具类
 * </p>
 */
public final class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * 转 int，失败返回 0
	 */
	public static int toInt(String str) {
		return toInt(str, 0);
	}

	/**
	 * 转 int，失败返回默认值
	 */
	public static int toInt(String str, int defaultValue) {
		// Trimming first lets " 12 " parse as 12; null, empty or "12a" give the default value.
		return org.apache.commons.lang3.math.NumberUtils.toInt(str == null ? null : str.trim(), defaultValue);
	}

	/**
	 * 转 long，失败返回 0
	 */
	public static long toLong(String str) {
		return org.apache.commons.lang3.math.NumberUtils.toLong(str == null ? null : str.trim(), 0L);
	}

	/**
	 * 转 double，失败返回 0.0
	 */
	public static double toDouble(String str) {
		return org.apache.commons.lang3.math.NumberUtils.toDouble(str == null ? null : str.trim(), 0.0d);
	}

	/**
	 * 能否按十进制数解析（可带负号与小数点）
	 */
	public static boolean isParsable(String str) {
		// Unlike the to* methods, this check does not trim, so surrounding spaces make it false.
		return org.apache.commons.lang3.math.NumberUtils.isParsable(str);
	}

	/**
	 * 是否为合法的 Java 数字字面量
	 */
	public static boolean isNumber(String str) {
		// Accepts Java literal forms such as hex "0x1F" or suffixed "10L", which isParsable
		// rejects.
		return org.apache.commons.lang3.math.NumberUtils.isCreatable(str);
	}

	public static Integer createInteger(String str) {
		return org.apache.commons.lang3.math.NumberUtils.createInteger(str);
	}

	public static Float createFloat(String str) {
		return org.apache.commons.lang3.math.NumberUtils.createFloat(str);
	}

	public static Double createDouble(String str) {
		return org.apache.commons.lang3.math.NumberUtils.createDouble(str);
	}

	public static BigDecimal createBigDecimal(String str) {
		return org.apache.commons.lang3.math.NumberUtils.createBigDecimal(str);
	}

	/**
	 * 数字串转普通写法（去掉科学计数法与多余的末尾 0），非数字原样返回
	 */
	public static String parseNumberStrToString(String str) {
		// Only strings that isNumber accepts reach BigDecimal, so "1.5E3" becomes "1500" and
		// "2.500" becomes "2.5".
		if (str == null || !isNumber(str.trim())) {
			return str;
		}
		try {
			return new BigDecimal(str.trim()).stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return str;
		}
	}
}
