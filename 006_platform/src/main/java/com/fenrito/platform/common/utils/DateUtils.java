/*
 * Date helpers that delegate to commons-lang3 DateUtils for parsing, adding, truncating and
 * same-day checks. stringFormat formats through String.format. getDateDiff divides elapsed
 * milliseconds by a fixed unit length.
 */
package com.fenrito.platform.common.utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * <p>
 * 类说明：平台日期工具类（解析、加减、截断、格式化、求差）
 * </p>
 */
public final class DateUtils {

	/**
	 * parseDate(String) 依次尝试的格式
	 */
	private static final String[] DEFAULT_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd" };

	private DateUtils() {
	}

	/**
	 * 按常用格式解析日期
	 */
	public static Date parseDate(String str) throws ParseException {
		// The patterns are tried in the listed order and the first one that parses wins; a string
		// that matches none throws ParseException.
		return parseDate(str, DEFAULT_PATTERNS);
	}

	/**
	 * 按给定格式依次尝试解析（宽松）
	 */
	public static Date parseDate(String str, String... parsePatterns) throws ParseException {
		// Lenient parsing lets an out-of-range field roll over, such as month 13 into the next
		// year; parseDateStrictly rejects such input instead.
		return org.apache.commons.lang3.time.DateUtils.parseDate(str, parsePatterns);
	}

	/**
	 * 按给定格式依次尝试解析（严格）
	 */
	public static Date parseDateStrictly(String str, String... parsePatterns) throws ParseException {
		return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(str, parsePatterns);
	}

	public static Date addYears(Date date, int amount) {
		return org.apache.commons.lang3.time.DateUtils.addYears(date, amount);
	}

	public static Date addMonths(Date date, int amount) {
		return org.apache.commons.lang3.time.DateUtils.addMonths(date, amount);
	}

	public static Date addWeeks(Date date, int amount) {
		return org.apache.commons.lang3.time.DateUtils.addWeeks(date, amount);
	}

	public static Date addDays(Date date, int amount) {
		return org.apache.commons.lang3.time.DateUtils.addDays(date, amount);
	}

	/**
	 * 截断到 Calendar 字段（如 Calendar.DATE 截到当天零点）
	 */
	public static Date truncate(Date date, int field) {
		return org.apache.commons.lang3.time.DateUtils.truncate(date, field);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		return org.apache.commons.lang3.time.DateUtils.isSameDay(date1, date2);
	}

	/**
	 * 以 String.format 的格式串格式化日期，如 "%1$tY-%1$tm-%1$td"；date 为 null 时返回空串
	 */
	public static String stringFormat(Date date, String format) {
		return date == null ? "" : String.format(format, date);
	}

	/**
	 * 两日期之差（end - begin），以 Calendar 字段为单位（DATE/HOUR/HOUR_OF_DAY/MINUTE/SECOND/MILLISECOND），
	 * 不足一个单位的部分舍去
	 */
	public static int getDateDiff(Date begin, Date end, int field) {
		// Both dates must be non-null. Unit lengths are fixed, so daylight-saving shifts are
		// ignored: 10:00 to 12:30 with HOUR gives 9,000,000 / 3,600,000 = 2.
		long diff = end.getTime() - begin.getTime();
		long unit;
		switch (field) {
		// The three day fields all count 24-hour days, and HOUR and HOUR_OF_DAY both count hours;
		// any other field is rejected.
		case Calendar.DATE:
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK:
			unit = 24L * 60 * 60 * 1000;
			break;
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			unit = 60L * 60 * 1000;
			break;
		case Calendar.MINUTE:
			unit = 60L * 1000;
			break;
		case Calendar.SECOND:
			unit = 1000L;
			break;
		case Calendar.MILLISECOND:
			unit = 1L;
			break;
		default:
			throw new IllegalArgumentException("不支持的日期字段: " + field);
		}
		// Integer division truncates toward zero, so end one and a half days before begin gives -1
		// with DATE.
		return (int) (diff / unit);
	}
}
