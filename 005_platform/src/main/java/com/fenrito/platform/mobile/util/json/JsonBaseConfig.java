/*
 * Builds a new json-lib JsonConfig for mobile output. One shared JsonDateValueProcessor formats
 * java.util.Date, java.sql.Date and Timestamp as text, and Clob values are written as their text.
 */
package com.fenrito.platform.mobile.util.json;

import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Date;

import net.sf.json.JsonConfig;

/**
 * 移动端json转换的基础配置：日期、时间戳转为字符串，大字段转为文本
 */
public class JsonBaseConfig {

	/**
	 * 取得json转换配置
	 * @return JsonConfig
	 */
	public static JsonConfig getConfig() {
		// A new config on every call lets callers register more processors without affecting other
		// callers.
		JsonConfig config = new JsonConfig();
		JsonDateValueProcessor dateProcessor = new JsonDateValueProcessor();
		config.registerJsonValueProcessor(Date.class, dateProcessor);
		config.registerJsonValueProcessor(java.sql.Date.class, dateProcessor);
		config.registerJsonValueProcessor(Timestamp.class, dateProcessor);
		config.registerJsonValueProcessor(Clob.class, new JsonClobValueProcessor());
		return config;
	}
}
