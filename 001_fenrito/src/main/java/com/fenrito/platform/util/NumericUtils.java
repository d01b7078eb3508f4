/*
 * Lenient number helpers: blank text gives null or false, and unparseable text gives null instead
 * of an exception.
 */
package com.fenrito.platform.util;

/**
 * 数值解析工具类，空串、null 或无法解析时返回 null
 */
public final class NumericUtils {

	private NumericUtils() {
	}

	/**
	 * 是否为数值（可带符号和小数点）
	 */
	public static boolean isNumeric(String str) {
		if (StringUtils.isBlank(str)) {
			return false;
		}
		// Digits are required on both sides of a decimal point and exponents are not accepted, so
		// .5, 5. and 1e3 all return false.
		return str.trim().matches("[+-]?\\d+(\\.\\d+)?");
	}

	public static Integer parseInteger(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		try {
			// Values beyond the int range also return null, since valueOf then throws
			// NumberFormatException.
			return Integer.valueOf(str.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Long parseLong(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		try {
			return Long.valueOf(str.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Double parseDouble(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		try {
			// Double.valueOf accepts forms that isNumeric rejects, such as 1e3 or NaN.
			return Double.valueOf(str.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
