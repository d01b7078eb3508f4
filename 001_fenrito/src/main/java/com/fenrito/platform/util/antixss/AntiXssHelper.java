/*
 * Escapes the characters <, >, ' and " in a single pass over the text.
 */
package com.fenrito.platform.util.antixss;

/**
 * 防范跨站脚本：把请求参数中的 &lt; &gt; ' " 转为 &amp;lt; &amp;gt; &amp;#39; %22，
 * 需要还原为原文的内容（如保存的SQL语句）由 StringUtils.processJsonString 还原
 */
public final class AntiXssHelper {

	private AntiXssHelper() {
	}

	/**
	 * 转义参数值中的脚本字符，null 原样返回
	 */
	public static String antiXss(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder buffer = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '<':
				buffer.append("&lt;");
				break;
			case '>':
				buffer.append("&gt;");
				break;
			case '\'':
				buffer.append("&#39;");
				break;
			case '"':
				// The double quote becomes %22, not an HTML entity, which is what
				// StringUtils.processJsonString reverses. Other characters, & included, are copied
				// unchanged, so a<'b" becomes a&lt;&#39;b%22.
				buffer.append("%22");
				break;
			default:
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
