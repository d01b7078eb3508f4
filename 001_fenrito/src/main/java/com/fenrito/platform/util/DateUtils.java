/*
 * Static date helpers built on Calendar and SimpleDateFormat, using the default time zone and
 * locale. They cover formatting, parsing by a fixed pattern or by trying a list of patterns,
 * shifting and truncating dates, and differences by field. The working-day functions sit on top:
 * isHoliday checks the holiday register from SysHolidayCache before falling back to the weekend
 * rule, and calcuteTaskDue and getWorkdayCount step one day or one hour at a time through
 * isHoliday. Formatters and Calendars are created per call, not shared.
 */
package com.fenrito.platform.util;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.timer.HolidayFromSource;
import com.fenrito.platform.util.timer.HolidayType;
import com.fenrito.platform.util.timer.SysHolidayCache;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 日期工具类：格式化、解析、期限及工作日计算
 */
public final class DateUtils {

	/** 解析日期时依次尝试的格式 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd",
			"yyyy-MM", "yyyyMM", "yyyy" };

	private static final long MINUTE_MILLIS = 60L * 1000L;
	private static final long HOUR_MILLIS = 60L * MINUTE_MILLIS;
	/**
	 * A day is a fixed 24 hours here; dateDiff rounds day counts because days around
	 * daylight-saving changes are 23 or 25 hours long.
	 */
	private static final long DAY_MILLIS = 24L * HOUR_MILLIS;

	private DateUtils() {
	}

	/**
	 * 用 String.format 格式串格式化日期，如 "%1$tY-%1$tm-%1$td"；日期为 null 时返回空串
	 */
	public static String stringFormat(Date date, String format) {
		if (date == null) {
			return "";
		}
		// The date is the only format argument, so the pattern must refer to it, as %1$tY does.
		return String.format(format, date);
	}

	/**
	 * 用 SimpleDateFormat 格式串格式化日期，如 "yyyy-MM-dd"；日期为 null 时返回空串
	 */
	public static String simpleDateFormat(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// SimpleDateFormat is not thread-safe, so a new one is built on each call rather than kept
		// in a static field.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按指定格式解析日期，空串返回 null
	 */
	public static Date parseDate(String value, String pattern) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		format.setLenient(false);
		try {
			// Trailing text after a match is ignored here. The pattern-list overload differs: it
			// requires the whole string to match.
			return format.parse(value.trim());
		} catch (ParseException e) {
			throw new PlatformException("无法按格式[" + pattern + "]解析日期[" + value + "]", e);
		}
	}

	/**
	 * 按常用格式解析日期（年、年月、日期、日期时间），空串返回 null
	 */
	public static Date parseDate(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		String text = value.trim();
		// Patterns run from most to least detailed, and the first full match wins. An 8-digit text
		// fails yyyyMMddHHmmss for lack of hour digits and then matches yyyyMMdd, while 4 digits
		// fall through to yyyy.
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// 须整串匹配，否则尝试下一个格式
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		// Blank input gives null, but text that no pattern accepts raises an exception.
		throw new PlatformException("无法解析日期[" + value + "]");
	}

	/**
	 * 日期对象原样返回，其他对象按其文本解析
	 */
	public static Date parseDate(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		// Any other object is parsed from its toString text, so an 8-digit number is read as
		// yyyyMMdd.
		return parseDate(value.toString());
	}

	/**
	 * 转为保留时间部分的 java.sql.Date
	 */
	public static java.sql.Date getSQLDate(Date date) {
		if (date == null) {
			return null;
		}
		return new java.sql.Date(date.getTime());
	}

	public static int getYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * 月份，从0开始
	 */
	public static int getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}

	/**
	 * 在日期的指定字段（Calendar常量）上增加数量
	 */
	public static Date delay(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add carries over into larger fields and clamps the day, so adding one month to
		// the 31st lands on the last day of a shorter month.
		cal.add(field, amount);
		return cal.getTime();
	}

	/**
	 * 两个日期在指定字段（Calendar.YEAR/MONTH/DATE/HOUR/MINUTE/SECOND）上的差值：end - start
	 */
	public static int dateDiff(Date start, Date end, int field) {
		Calendar s = Calendar.getInstance();
		s.setTime(start);
		Calendar e = Calendar.getInstance();
		e.setTime(end);
		switch (field) {
		case Calendar.YEAR:
			// YEAR and MONTH compare calendar fields only: from 31 December to 1 January, both the
			// YEAR and the MONTH difference are 1, although only a single day has passed.
			return e.get(Calendar.YEAR) - s.get(Calendar.YEAR);
		case Calendar.MONTH:
			return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
		case Calendar.DATE:
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK:
			// Both ends are truncated to midnight before dividing, so 23:00 to 01:00 the next day
			// counts as 1 day; rounding absorbs 23-hour and 25-hour days.
			return (int) Math.round((double) (setTimeToBegin(end).getTime() - setTimeToBegin(start).getTime())
					/ DAY_MILLIS);
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			// Hour, minute and second differences use raw milliseconds, and integer division
			// truncates toward zero. For example, 23:00 to 01:00 the next day gives 2 hours, 90
			// minutes gives 1 hour, and minus 90 minutes gives minus 1.
			return (int) ((end.getTime() - start.getTime()) / HOUR_MILLIS);
		case Calendar.MINUTE:
			return (int) ((end.getTime() - start.getTime()) / MINUTE_MILLIS);
		case Calendar.SECOND:
			return (int) ((end.getTime() - start.getTime()) / 1000L);
		default:
			throw new PlatformException("不支持的日期字段[" + field + "]");
		}
	}

	/**
	 * 两个日期在指定字段上的差值：end - start
	 */
	public static int getDateDiff(Date start, Date end, int field) {
		return dateDiff(start, end, field);
	}

	/**
	 * 时间设为当天 00:00:00.000
	 */
	public static Date setTimeToBegin(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * 时间设为当天 23:59:59
	 */
	public static Date setTimeToEnd(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		// Milliseconds are zeroed, so the result is 23:59:59.000, and a time later within that
		// last second falls after it.
		return cal.getTime();
	}

	/**
	 * 设为当月第一天，resetTime 为 true 时时间设为 00:00:00
	 */
	public static Date setFirstDayOfMonth(Date date, boolean resetTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(resetTime ? setTimeToBegin(date) : date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/**
	 * 设为当月最后一天，resetTime 为 true 时时间设为 23:59:59
	 */
	public static Date setLastDayOfMonth(Date date, boolean resetTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(resetTime ? setTimeToEnd(date) : date);
		// getActualMaximum reads the month length after the time is set, giving 28, 29, 30 or 31.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	/**
	 * 设为当年1月1日，resetTime 为 true 时时间设为 00:00:00
	 */
	public static Date setFirstMonthOfYear(Date date, boolean resetTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(resetTime ? setTimeToBegin(date) : date);
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/**
	 * 设为当年12月31日，resetTime 为 true 时时间设为 23:59:59
	 */
	public static Date setEndOfYear(Date date, boolean resetTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(resetTime ? setTimeToEnd(date) : date);
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 31);
		return cal.getTime();
	}

	/**
	 * 判断日期（加上偏移天数后）是否为休息日：节假日表中登记的以登记为准，否则周六、周日为休息日
	 */
	public static boolean isHoliday(Date date, int offsetDays) {
		// An offset of zero skips the Calendar round trip; a negative offset checks an earlier
		// day.
		Date day = offsetDays == 0 ? date : delay(date, Calendar.DATE, offsetDays);
		Map<String, String> holidays = SysHolidayCache.getInstance(HolidayFromSource.db).getHolidays();
		// The register is keyed by yyyyMMdd text. A Holiday entry makes even a weekday a rest day,
		// and a WorkingDay entry makes even a weekend a working day.
		String type = holidays.get(simpleDateFormat(day, "yyyyMMdd"));
		if (HolidayType.Holiday.toString().equals(type)) {
			return true;
		}
		if (HolidayType.WorkingDay.toString().equals(type)) {
			return false;
		}
		// Days missing from the register, or registered with any other value, fall back to
		// Saturday and Sunday being the rest days.
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		int week = cal.get(Calendar.DAY_OF_WEEK);
		return week == Calendar.SATURDAY || week == Calendar.SUNDAY;
	}

	/**
	 * 计算期限：从开始时间起经过 time 个单位后的时间。单位：Day(自然日)、WorkingDay(工作日)、Hour、WorkingHour(工作日内的小时)、Minute；
	 * time 为负数时向前推算
	 */
	public static Date calcuteTaskDue(Date start, int time, String timeType) {
		if (start == null) {
			// A null start means now.
			start = new Date();
		}
		// Type names are trimmed and compared ignoring case, and each has a short alias: d, h, m,
		// wd or wh.
		String type = timeType == null ? "" : timeType.trim();
		if ("Day".equalsIgnoreCase(type) || "NatureDay".equalsIgnoreCase(type) || "d".equalsIgnoreCase(type)) {
			return delay(start, Calendar.DATE, time);
		} else if ("Hour".equalsIgnoreCase(type) || "h".equalsIgnoreCase(type)) {
			return delay(start, Calendar.HOUR_OF_DAY, time);
		} else if ("Minute".equalsIgnoreCase(type) || "m".equalsIgnoreCase(type)) {
			return delay(start, Calendar.MINUTE, time);
		} else if ("WorkingDay".equalsIgnoreCase(type) || "wd".equalsIgnoreCase(type)) {
			// The start day itself is never counted and the time of day is kept. With no register
			// entries, one working day from a Friday skips Saturday and Sunday and returns Monday
			// at the same time; zero returns the start unchanged.
			int step = time < 0 ? -1 : 1;
			Date date = start;
			int remain = Math.abs(time);
			while (remain > 0) {
				date = delay(date, Calendar.DATE, step);
				if (!isHoliday(date, 0)) {
					remain--;
				}
			}
			return date;
		} else if ("WorkingHour".equalsIgnoreCase(type) || "wh".equalsIgnoreCase(type)) {
			int step = time < 0 ? -1 : 1;
			Date date = start;
			int remain = Math.abs(time);
			while (remain > 0) {
				// An hour counts when the day it falls on is a working day; there are no
				// office-hour limits. Two working hours from Friday 23:00 pass over the weekend
				// and end on Monday at 01:00.
				date = delay(date, Calendar.HOUR_OF_DAY, step);
				if (!isHoliday(date, 0)) {
					remain--;
				}
			}
			return date;
		}
		// Unknown types, including null, are rejected.
		throw new PlatformException("不支持的期限类型[" + timeType + "]");
	}

	/**
	 * 开始时间之后到结束时间（含）之间的工作日天数；结束早于开始时为负数，结束时间为 null 时为0
	 */
	public static int getWorkdayCount(Date begin, Date end) {
		if (begin == null || end == null) {
			return 0;
		}
		// Both ends are cut to midnight, so the time of day never changes the count.
		Date from = setTimeToBegin(begin);
		Date to = setTimeToBegin(end);
		int sign = 1;
		if (to.before(from)) {
			Date temp = from;
			from = to;
			to = temp;
			sign = -1;
		}
		int count = 0;
		// Counting starts the day after begin and includes end. With no register entries, Monday
		// to Friday gives 4, the reverse order gives minus 4, and the same day gives 0.
		Date day = delay(from, Calendar.DATE, 1);
		while (!day.after(to)) {
			if (!isHoliday(day, 0)) {
				count++;
			}
			day = delay(day, Calendar.DATE, 1);
		}
		return sign * count;
	}
}
