package org.apache.struts.taglib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: a date-formatter table the code expects in the Struts tag library, which no Struts release on a
 * registry holds; written from its only caller, util.DateConvert.
 * 标准日期格式器表：
 * 键""为yyyy-MM-dd HH:mm:ss，"8"为yyyy-MM-dd HH:mm，"1"为yyyy-MM-dd，"7"为yyyy-MM
 */
public final class StandardFormaters {

	/** 格式器表 */
	public static final Map<String, Formater> FORMATERS = new HashMap<String, Formater>();

	static {
		FORMATERS.put("", new Formater("yyyy-MM-dd HH:mm:ss"));
		FORMATERS.put("8", new Formater("yyyy-MM-dd HH:mm"));
		FORMATERS.put("1", new Formater("yyyy-MM-dd"));
		FORMATERS.put("7", new Formater("yyyy-MM"));
	}

	private StandardFormaters() {
	}

	/**
	 * 一个日期格式器
	 */
	public static final class Formater {

		/** 日期格式 */
		public final DateFormat formater;

		Formater(String pattern) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			this.formater = format;
		}
	}
}
