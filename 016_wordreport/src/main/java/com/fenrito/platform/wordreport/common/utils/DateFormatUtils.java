/*
 * Formats an epoch millisecond value with a new SimpleDateFormat on each call, in the default time
 * zone.
 */
package com.fenrito.platform.wordreport.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具类
 */
public class DateFormatUtils {

	/**
	 * 按格式输出毫秒时间
	 */
	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
