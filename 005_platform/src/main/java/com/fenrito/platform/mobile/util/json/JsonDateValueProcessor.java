/*
 * Formats Date values as yyyy-MM-dd HH:mm:ss text when json-lib writes array elements or object
 * properties; non-date values pass through unchanged.
 */
package com.fenrito.platform.mobile.util.json;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * json-lib日期值处理器：日期按 yyyy-MM-dd HH:mm:ss 输出为字符串
 */
public class JsonDateValueProcessor implements JsonValueProcessor {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	@Override
	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	@Override
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	private Object format(Object value) {
		if (value instanceof Date) {
			// A new SimpleDateFormat is made on each call because that class is not thread-safe,
			// and JsonBaseConfig shares one processor instance across three date types.
			return new SimpleDateFormat(DEFAULT_PATTERN).format((Date) value);
		}
		return value;
	}
}
