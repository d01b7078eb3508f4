/*
 * Lets json-lib write a Clob value as its full text, both as an array element and as an object
 * property; other values pass through unchanged.
 */
package com.fenrito.platform.mobile.util.json;

import java.sql.Clob;
import java.sql.SQLException;

import net.sf.json.JSONException;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * json-lib大字段值处理器：Clob按其文本内容输出
 */
public class JsonClobValueProcessor implements JsonValueProcessor {

	@Override
	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	@Override
	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return process(value);
	}

	private Object process(Object value) {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			try {
				// Clob positions start at 1, so reading length characters from position 1 returns
				// the whole text.
				return clob.getSubString(1, (int) clob.length());
			} catch (SQLException e) {
				// Read errors are wrapped in JSONException and surface as a JSON conversion
				// failure.
				throw new JSONException(e);
			}
		}
		return value;
	}
}
