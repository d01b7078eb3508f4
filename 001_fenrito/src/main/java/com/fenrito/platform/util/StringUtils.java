/*
 * String helpers that tolerate null, returning null, -1 or an empty string where the JDK methods
 * would throw. The class also strips SQL quotes, undoes the escaping done by AntiXssHelper,
 * captures stack traces and escapes JavaScript literals.
 */
package com.fenrito.platform.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

/**
 * 字符串工具类
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * 为 null 或空串时返回 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * isEmpty 的取反
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 为 null、空串或只含空白字符时返回 true
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		// Whitespace is judged by Character.isWhitespace, so a text made only of tabs and line
		// breaks counts as blank.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * isBlank 的取反
	 */
	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 去掉首尾空白，null 原样返回
	 */
	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * 去掉右侧空白，null 原样返回
	 */
	public static String rtrim(String str) {
		if (str == null) {
			return null;
		}
		int end = str.length();
		// Walks back from the end over whitespace. For ab followed by two spaces, end stops at 2
		// and ab is returned; all-whitespace text returns an empty string.
		while (end > 0 && Character.isWhitespace(str.charAt(end - 1))) {
			end--;
		}
		return str.substring(0, end);
	}

	/**
	 * 为 null 或空串时返回默认值
	 */
	public static String defaultString(String str, String defaultStr) {
		// Only null and the empty string take the default; a single space is returned as is.
		return isEmpty(str) ? defaultStr : str;
	}

	/**
	 * 查找子串位置，任一参数为 null 时返回 -1
	 */
	public static int indexOf(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return -1;
		}
		return str.indexOf(searchStr);
	}

	/**
	 * 查找子串最后出现的位置，任一参数为 null 时返回 -1
	 */
	public static int lastIndexOf(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return -1;
		}
		return str.lastIndexOf(searchStr);
	}

	/**
	 * 按分隔符拆分，忽略空项；null 返回 null
	 */
	public static String[] split(String str, String separator) {
		// commons-lang treats each character of separator as a delimiter and merges adjacent ones,
		// so splitting a,,b;c with ,; gives a, b and c.
		return org.apache.commons.lang.StringUtils.split(str, separator);
	}

	/**
	 * 以分隔符连接迭代器中的各项（null 项按空串处理）
	 */
	public static String join(Iterator<?> iterator, String separator) {
		if (iterator == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder(256);
		boolean first = true;
		while (iterator.hasNext()) {
			// A separator goes before every item but the first, even a null item, so a, null, b
			// joined by a comma give a,,b. A null separator concatenates the items directly.
			if (!first && separator != null) {
				buffer.append(separator);
			}
			Object obj = iterator.next();
			if (obj != null) {
				buffer.append(obj);
			}
			first = false;
		}
		return buffer.toString();
	}

	/**
	 * 依次拼接各字符串
	 */
	public static String joint(String... strs) {
		StringBuilder buffer = new StringBuilder(256);
		if (strs != null) {
			for (String str : strs) {
				// StringBuilder.append writes a null element as the text null; only a null array
				// gives an empty string.
				buffer.append(str);
			}
		}
		return buffer.toString();
	}

	/**
	 * SQL过滤：去掉可用于拼接注入的单引号和注释符，null 原样返回
	 */
	public static String checkSQL(String str) {
		if (str == null) {
			return null;
		}
		// Replacements run in this order, so removing a quote can join a comment marker that is
		// then removed: a-'-b becomes a--b and then ab.
		return str.replace("'", "").replace("--", "").replace("/*", "").replace("*/", "");
	}

	/**
	 * 把经防跨站脚本转义的文本（%22、&#39;、&gt;、&lt;）还原为后台可运行的原文，如保存的SQL语句
	 */
	public static String processJsonString(String str) {
		if (isEmpty(str)) {
			return str;
		}
		// Reverses the four replacements made by AntiXssHelper.antiXss and leaves other text, such
		// as &amp;, untouched.
		return str.replace("%22", "\"").replace("&#39;", "'").replace("&gt;", ">").replace("&lt;", "<");
	}

	/**
	 * 异常的完整堆栈信息
	 */
	public static String getExcepitonInfo(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		// printStackTrace also writes the chain of causes. The flush pushes the PrintWriter buffer
		// into the StringWriter before it is read.
		e.printStackTrace(pw);
		pw.flush();
		return writer.toString();
	}

	/**
	 * 放入单引号或双引号的 JavaScript 字符串时的转义，null 返回 "null"
	 */
	public static String escapeLiteral(String s) {
		// A null value becomes the bare text null, usable where a JavaScript null literal is
		// expected.
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			// U+2028 and U+2029 are escaped because they can end a line in JavaScript source.
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
