/*
 * Translates between JDBC type codes from java.sql.Types and Java classes through two static
 * lookup tables filled once at class load, each holding the same five pairs in opposite
 * directions.
 */
package com.fenrito.platform.util.dao;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 类型转换工具
 */
public class DataTypeUtils {
	/** 映射表 */
	private static final Map<Integer, Class<?>> SQL_TYPES_MAPPING = new HashMap<Integer, Class<?>>();

	private static final Map<Class<?>, Integer> JAVA_TYPES_MAPPING = new HashMap<Class<?>, Integer>();
	/** 初始化 */
	static {
		SQL_TYPES_MAPPING.put(Types.VARCHAR, String.class);
		// This is java.util.Date, so a DATE column maps to the general date class rather than
		// java.sql.Date.
		SQL_TYPES_MAPPING.put(Types.DATE, Date.class);
		SQL_TYPES_MAPPING.put(Types.INTEGER, Integer.class);
		SQL_TYPES_MAPPING.put(Types.FLOAT, Float.class);
		SQL_TYPES_MAPPING.put(Types.DOUBLE, Double.class);

		JAVA_TYPES_MAPPING.put(String.class, Types.VARCHAR);
		JAVA_TYPES_MAPPING.put(Date.class, Types.DATE);
		JAVA_TYPES_MAPPING.put(Integer.class, Types.INTEGER);
		JAVA_TYPES_MAPPING.put(Float.class, Types.FLOAT);
		JAVA_TYPES_MAPPING.put(Double.class, Types.DOUBLE);
	}

	/**
	 * Returns null for a null code or any code outside the five mapped.
	 */
	public static Class<?> getClassType(Integer type) {
		return SQL_TYPES_MAPPING.get(type);
	}

	/**
	 * Lookup matches the exact class only, so a subclass such as java.sql.Date returns null.
	 */
	public static Integer getDataType(Class<?> clazz) {
		return JAVA_TYPES_MAPPING.get(clazz);
	}

}
