/*
 * A Commons BeanUtils converter that turns form strings into java.util.Date, choosing a parser by
 * the string's length. The target type argument is never consulted.
 */
package com.fenrito.platform.v3.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.struts.taglib.StandardFormaters;

/***
 * 提供页面写入数据库数据的格式转化类，实现字符型到Date型的转化
 */
public class DateConvert implements Converter {
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat dfff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public DateConvert() {
	}

	public Object convert(Class type, Object value) {
		if (value == null) return null;
		// Null and blank strings convert to null. Any value that is not a string ends in
		// ConversionException.
		if (value instanceof String && ((String) value).trim().length() == 0) return null;
		if (value instanceof String) {
			try {
				String str = (String) value;
				Date date = null;
				// Lengths of 28 or more use the Date(String) constructor. Lengths of at least 19,
				// 16, 8 and 6 use the StandardFormaters entries keyed "", "8", "1" and "7", so a
				// 10-character string goes to key "1". Under 6 characters no parser runs and the
				// RuntimeException below is thrown.
				if (str.length() >= 28) {
					date = new Date(value.toString());
				} else if (str.length() >= 19) {
					date = ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("")).formater.parse(str);
				} else if (str.length() >= 16) {
					date = ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("8")).formater.parse(str);
				} else if (str.length() >= 8) {
					date = ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("1")).formater.parse(str);
				} else if (str.length() >= 6) {
					date = ((StandardFormaters.Formater) StandardFormaters.FORMATERS.get("7")).formater.parse(str);
				}
				if (date != null) return date;
				else throw new RuntimeException("无法使用现有的日期解析器来格式化字符串[" + str + "]");
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception ex) {
				throw new ConversionException("输入的日期类型不合乎yyyy-MM-dd" + value.getClass());
			}
		} else {
			throw new ConversionException("输入的不是字符类型" + value.getClass());
		}
	}
}
