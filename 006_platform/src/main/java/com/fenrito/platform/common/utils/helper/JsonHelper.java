/*
 * Wraps one shared Jackson ObjectMapper for writing objects as JSON and for reading JSON text into
 * maps, lists or typed objects. The map and list readers pass a TypeReference to a private read
 * method, while the object reader passes the class directly. All of them wrap parse failures, with
 * the input text, in IllegalArgumentException. Null or whitespace-only input gives a new empty map
 * or list, or null from the object reader.
 */
package com.fenrito.platform.common.utils.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * <p>
 * 类说明：JSON 与 Java 对象（Map、List、Bean）互转。对象按 JSON 对象转为 LinkedHashMap，数组转为 ArrayList，
 * 日期以毫秒数输出。空串或 null 转为空 Map / 空 List。
 * </p>
 */
public final class JsonHelper {

	/**
	 * Unknown JSON properties are ignored when reading, and beans with no serializable properties
	 * are written as {} instead of failing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	private JsonHelper() {
	}

	/**
	 * 对象转 JSON 字符串
	 */
	public static String parseObject(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("对象转换为JSON字符串出错", e);
		}
	}

	/**
	 * JSON 对象字符串转 Map
	 */
	public static Map<String, Object> jsonString2Map(String json) {
		if (json == null || json.trim().isEmpty()) {
			return new LinkedHashMap<String, Object>();
		}
		// The anonymous subclass keeps the generic type at runtime, so Jackson builds a
		// LinkedHashMap and key order follows the JSON text.
		return read(json, new TypeReference<LinkedHashMap<String, Object>>() {
		});
	}

	/**
	 * JSON 数组字符串转 List&lt;Map&gt;
	 */
	public static List<Map<String, Object>> jsonArrayString2List(String json) {
		if (json == null || json.trim().isEmpty()) {
			return new ArrayList<Map<String, Object>>();
		}
		// Text that is a single JSON object rather than an array fails here and surfaces as
		// IllegalArgumentException.
		return read(json, new TypeReference<ArrayList<Map<String, Object>>>() {
		});
	}

	/**
	 * JSON 字符串转指定类型的对象（clazz 为 Object.class 时得到 Map、List 或简单值）
	 */
	public static <T> T jsonString2Object(String json, Class<T> clazz) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			// The whole input text goes into the message, so a large payload produces a long
			// message.
			throw new IllegalArgumentException("JSON字符串转换出错：" + json, e);
		}
	}

	private static <T> T read(String json, TypeReference<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new IllegalArgumentException("JSON字符串转换出错：" + json, e);
		}
	}
}
