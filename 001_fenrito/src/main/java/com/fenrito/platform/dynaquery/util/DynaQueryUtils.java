/*
 * Replaces #TOKEN# placeholders in query text with values for the current user and the current
 * date. One shared case-insensitive regex finds each placeholder. A placeholder may be wrapped in
 * single quotes, but only on both sides. parseString turns each distinct match into its value,
 * either from the ActionHelper given by ActionHelperAuditor or from a fresh Calendar.
 * convertString splices the values straight into the text. The two bindParamter overloads instead
 * swap each placeholder for a #POWER_n# name and bind its value on a NamedQueryHelper as DATE or
 * VARCHAR; the request overload also fills #param.name# tokens from request parameters.
 */
package com.fenrito.platform.dynaquery.util;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class DynaQueryUtils {

	/**
	 * Group 1 captures an optional leading quote and \1 demands the same quote after the closing
	 * #, so a match is either #X# or '#X#' and never half-quoted. The lazy .+? alternatives stop
	 * at the nearest # that completes the match. Each method compiles this pattern again with
	 * CASE_INSENSITIVE.
	 */
	private final static String regex = "('?)#(USERID|USERNAME|ORGID|DEPARTMENT|YEAR|MONTH|DATE|"
			+ "DATETIME|YEAR_.+?|MONTH_.+?|DATE_.+?|NEXT_.+?|LAST_.+?|param\\.\\w+)#\\1";

	/*
	 * 转换函数
	 */
	public static String convertString(String value) {
		return convertString(value, false);
	}

	/**
	 * Returns "" for empty input. Every match is first collected into a map keyed by its exact
	 * text, so a repeated token is resolved once, and each key is then replaced at all its
	 * occurrences. replaceAll reads the key as a regex and the value as a replacement string. With
	 * quot true each value is wrapped in single quotes, so #USERID# becomes 'u01' when the
	 * helper's id is u01.
	 */
	public static String convertString(String value, boolean quot) {
		if (StringUtils.isEmpty(value))
			return "";

		// 匹配正则表达式
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(value);
		Map<String, String> map = new HashMap<String, String>();
		while (matcher.find()) {
			final String key = matcher.group();
			final String val = DynaQueryUtils.parseString(key, quot);
			map.put(key, val);
		}
		if (map.size() > 0) {
			Set<String> set = map.keySet();
			for (String key : set) {
				value = value.replaceAll(key, map.get(key));
			}
		}
		return value;
	}

	/*
	 * 解析变量
	 */
	public static String parseString(String value, boolean quot) {
		// The whole token, quotes included, is compared against fixed names through equals. A
		// token no branch handles, such as #param.x#, is returned unchanged, and is still quoted
		// if quot is set. Date values come from a new Calendar at the current time in the default
		// time zone.
		String result = value;
		// The helper is fetched on every call, though only the four user branches read it.
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		DateFormat df = null;
		Calendar calendar = Calendar.getInstance();

		if (DynaQueryUtils.equals(value, "USERID")) {
			result = helper.getId();
		} else if (DynaQueryUtils.equals(value, "USERNAME")) {
			result = helper.getName();
		} else if (DynaQueryUtils.equals(value, "ORGID")) {
			result = helper.getOrgId();
		} else if (DynaQueryUtils.equals(value, "DEPARTMENT")) {
			result = helper.getDepartment();
		} else if (DynaQueryUtils.equals(value, "YEAR")) {
			df = new SimpleDateFormat("yyyy");
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "MONTH")) {
			df = new SimpleDateFormat("yyyy-MM");
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "DATE")) {
			df = new SimpleDateFormat("yyyy-MM-dd");
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "LAST_YEAR")) { // 去年
			df = new SimpleDateFormat("yyyy");
			calendar.set(calendar.YEAR, calendar.get(calendar.YEAR) - 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "LAST_MONTH")) {// 上月
			df = new SimpleDateFormat("yyyy-MM");
			// add clamps the day to the target month's length, so even from the 31st the result
			// stays in the previous month.
			calendar.add(calendar.MONTH, -1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "LAST_DATE")) {// 昨天
			df = new SimpleDateFormat("yyyy-MM-dd");
			// Calendar is lenient, so on the 1st the day becomes 0, which resolves to the last day
			// of the previous month.
			calendar.set(calendar.DATE, calendar.get(calendar.DATE) - 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "NEXT_YEAR")) {// 明年
			df = new SimpleDateFormat("yyyy");
			calendar.set(calendar.YEAR, calendar.get(calendar.YEAR) + 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "NEXT_MONTH")) {// 下个月
			df = new SimpleDateFormat("yyyy-MM");
			calendar.add(calendar.MONTH, 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "NEXT_DATE")) {// 明天
			df = new SimpleDateFormat("yyyy-MM-dd");
			calendar.set(calendar.DATE, calendar.get(calendar.DATE) + 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "YEAR_BEGIN")) {// 今年初始值
			df = new SimpleDateFormat("yyyy-MM-dd");
			// Months are 0-based, so 0 is January.
			calendar.set(calendar.MONTH, 0);
			calendar.set(calendar.DATE, 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "MONTH_BEGIN")) {// 本月初始值
			df = new SimpleDateFormat("yyyy-MM-dd");
			calendar.set(calendar.DATE, 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "YEAR_END")) {// 今年结束值
			df = new SimpleDateFormat("yyyy-MM-dd");
			// Month 12 is January of next year, and day 0 of it resolves to 31 December of the
			// current year.
			calendar.set(calendar.MONTH, 12);
			calendar.set(calendar.DATE, 0);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "MONTH_END")) {// 本月结束值
			df = new SimpleDateFormat("yyyy-MM-dd");
			// Day 0 of the following month is the last day of this month, e.g. 28 or 29 in
			// February. DATE is set before the fields are recomputed, so the starting day never
			// matters.
			calendar.set(calendar.MONTH, calendar.get(calendar.MONTH) + 1);
			calendar.set(calendar.DATE, 0);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "LAST_YEAR_BEGIN")) {// 上年初始值
			df = new SimpleDateFormat("yyyy-MM-dd");
			calendar.set(calendar.YEAR, calendar.get(calendar.YEAR) - 1);
			calendar.set(calendar.MONTH, 0);
			calendar.set(calendar.DATE, 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "LAST_YEAR_END")) {// 上年结束值
			df = new SimpleDateFormat("yyyy-MM-dd");
			calendar.set(calendar.MONTH, 0);
			// Day 0 of January is 31 December of the previous year.
			calendar.set(calendar.DATE, 0);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "LAST_MONTH_BEGIN")) {// 上个月开始值
			df = new SimpleDateFormat("yyyy-MM-dd");
			// In January this sets month -1, which resolves to December of the previous year.
			calendar.set(calendar.MONTH, calendar.get(calendar.MONTH) - 1);
			calendar.set(calendar.DATE, 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "LAST_MONTH_END")) {// 上个月结束值
			df = new SimpleDateFormat("yyyy-MM-dd");
			// Day 0 of this month is the last day of the previous month.
			calendar.set(calendar.DATE, 0);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "NEXT_MONTH_BEGIN")) {// 下个月初始值
			df = new SimpleDateFormat("yyyy-MM-dd");
			calendar.set(calendar.MONTH, calendar.get(calendar.MONTH) + 1);
			calendar.set(calendar.DATE, 1);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "NEXT_MONTH_END")) {// 下个月结束值
			df = new SimpleDateFormat("yyyy-MM-dd");
			// Adding 2 and then taking day 0 gives the last day of next month, so in November it
			// is 31 December.
			calendar.set(calendar.MONTH, calendar.get(calendar.MONTH) + 2);
			calendar.set(calendar.DATE, 0);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "YEAR_MONTH_BEGIN")) {// 当年开始的月份
			df = new SimpleDateFormat("yyyy-MM");
			calendar.set(calendar.MONTH, 0);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "YEAR_MONTH_END")) {// 当年结束的月份
			df = new SimpleDateFormat("yyyy-MM");
			calendar.set(calendar.MONTH, 11);
			result = df.format(calendar.getTime());
		} else if (DynaQueryUtils.equals(value, "NONATIME")) {
			// System.nanoTime is a relative counter, not a wall-clock time.
			result = String.valueOf(System.nanoTime());
		} else if (DynaQueryUtils.equals(value, "MILLISECOND")) {
			// All %1$t conversions read the same Calendar, giving 14 digits: year, month, day,
			// 24-hour hour, minute and second.
			result = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", calendar);
		} else if (DynaQueryUtils.equals(value, "DATETIME")) {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			result = df.format(calendar.getTime());
		}

		// Quoting applies whichever branch ran, including a token returned unchanged.
		if (quot) {
			result = "'" + result + "'";
		}
		return result;
	}

	/**
	 * Compares the value against #pattern# and '#pattern#' ignoring case, so #userid# and
	 * '#USERID#' both match USERID.
	 */
	public static boolean equals(String value, String pattern) {
		pattern = "#" + pattern + "#";
		return pattern.equalsIgnoreCase(value) || ("'" + pattern + "'").equalsIgnoreCase(value);
	}

	/**
	 * Values are not spliced into the SQL. Each distinct token becomes #POWER_n#, quotes included,
	 * and its value is bound on query. n counts from 1 in HashMap iteration order, not in the
	 * order tokens appear. A key whose upper-cased text contains YEAR, MONTH or DATE, DATETIME
	 * included, is parsed with DateUtils.parseDate and bound as DATE. The user tokens are bound as
	 * VARCHAR.
	 */
	public static String bindParamter(NamedQueryHelper query, String sql) {
		// 匹配正则表达式
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sql);
		Map<String, String> map = new HashMap<String, String>();
		while (matcher.find()) {
			final String key = matcher.group();
			final String val = DynaQueryUtils.parseString(key, false);
			map.put(key, val);
		}
		int i = 1;
		String prefix = "POWER_";
		if (map.size() > 0) {
			Set<String> set = map.keySet();
			for (String key : set) {
				String paramName = prefix + i;
				String replace = "#" + paramName + "#";
				// Every occurrence of the same token gets the same placeholder and one binding.
				sql = sql.replaceAll(key, replace);
				String value = map.get(key);
				if (key.toUpperCase().indexOf("YEAR") != -1 || key.toUpperCase().indexOf("MONTH") != -1
						|| key.toUpperCase().indexOf("DATE") != -1) {
					Date date = DateUtils.parseDate(value);
					query.bindParameter(paramName, Types.DATE, date);
				} else {
					query.bindParameter(paramName, Types.VARCHAR, value);
				}
				i++;
			}

		}
		return sql;
	}

	/**
	 * Works like the two-argument form, but #param.name# and '#param.name#' are bound as VARCHAR
	 * from request parameter name, or "" when it is absent. Keys containing #param. skip the date
	 * check, so a parameter whose name contains DATE still binds as a string.
	 */
	public static String bindParamter(NamedQueryHelper query, String sql, HttpServletRequest request) {
		// 匹配正则表达式
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sql);
		Map<String, String> map = new HashMap<String, String>();
		while (matcher.find()) {
			final String key = matcher.group();
			final String val = DynaQueryUtils.parseString(key, false);
			map.put(key, val);
		}
		int i = 1;
		String prefix = "POWER_";
		if (map.size() > 0) {
			Set<String> set = map.keySet();
			for (String key : set) {
				String paramName = prefix + i;
				String replace = "#" + paramName + "#";
				sql = sql.replaceAll(key, replace);
				String value = map.get(key);
				if (key.indexOf("#param.") == -1 && (key.toUpperCase().indexOf("YEAR") != -1
						|| key.toUpperCase().indexOf("MONTH") != -1 || key.toUpperCase().indexOf("DATE") != -1)) {
					Date date = DateUtils.parseDate(value);
					query.bindParameter(paramName, Types.DATE, date);
				} else {
					if (key.startsWith("#param.")) {
						// #param. is 7 characters and the trailing # is 1, so #param.orgId# yields
						// orgId.
						String name = key.substring(7, key.length() - 1);
						value = request.getParameter(name) == null ? "" : request.getParameter(name);
						query.bindParameter(paramName, Types.VARCHAR, value);
					} else if (key.startsWith("'#param.")) {
						// Here the leading '#param. is 8 characters and the trailing #' is 2, so
						// '#param.orgId#' also yields orgId.
						String name = key.substring(8, key.length() - 2);
						value = request.getParameter(name) == null ? "" : request.getParameter(name);
						query.bindParameter(paramName, Types.VARCHAR, value);
					} else {
						// Non-date, non-param tokens such as #USERID# keep the value parseString
						// produced.
						query.bindParameter(paramName, Types.VARCHAR, value);
					}
				}
				i++;
			}

		}
		return sql;
	}
}
