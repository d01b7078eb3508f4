/*
 * Null-tolerant string checks and clean-ups. Emptiness is judged on toString() of any object. The
 * blank, whitespace and digit checks scan characters one at a time with Character.isWhitespace or
 * Character.isDigit. getExcepitonInfo renders a full stack trace as text.
 */
package com.fenrito.platform.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * <p>
 * 类说明：平台字符串工具类
 * </p>
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * 为 null 或空串时返回 true（对象按 toString 判断）
	 */
	public static boolean isEmpty(Object str) {
		// Any object is accepted, so an empty StringBuilder counts as empty. " " does not count as
		// empty; whitespace-only text needs isBlank.
		return str == null || "".equals(str.toString());
	}

	/**
	 * isEmpty 的取反
	 */
	public static boolean isNotEmpty(Object str) {
		return !isEmpty(str);
	}

	/**
	 * 为 null、空串或只含空白字符时返回 true
	 */
	public static boolean isBlank(String str) {
		// Returns true for null, for "" and for whitespace-only text such as " \t".
		return !hasText(str);
	}

	/**
	 * 含有至少一个非空白字符时返回 true
	 */
	public static boolean hasText(CharSequence str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 去掉首尾空白，null 返回空串
	 */
	public static String trim(String str) {
		return str == null ? "" : str.trim();
	}

	/**
	 * 非空且只由数字组成时返回 true
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit accepts any Unicode decimal digit, so full-width digits pass as
			// well as 0-9. Signs, points and spaces fail, so "-1" and "1.5" both give false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 含有空白字符时返回 true
	 */
	public static boolean containsWhitespace(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 去掉字符串中所有空白字符，null 原样返回
	 */
	public static String trimAllWhitespace(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 异常的完整堆栈信息
	 */
	public static String getExcepitonInfo(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace also writes the causes and suppressed exceptions. flush pushes the
		// PrintWriter's buffer into sw before it is read.
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
