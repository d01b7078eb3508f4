/*
 * Thin wrappers over commons-lang3 DateFormatUtils that format a Date or epoch milliseconds with a
 * SimpleDateFormat-style pattern in the default time zone and locale.
 */
package com.fenrito.platform.common.utils;

import java.util.Date;

/**
 * <p>
 * 类说明：日期格式化工具类（SimpleDateFormat 格式串，线程安全）
 * </p>
 */
public final class DateFormatUtils {

	private DateFormatUtils() {
	}

	public static String format(Date date, String pattern) {
		return org.apache.commons.lang3.time.DateFormatUtils.format(date, pattern);
	}

	public static String format(long millis, String pattern) {
		return org.apache.commons.lang3.time.DateFormatUtils.format(millis, pattern);
	}
}
