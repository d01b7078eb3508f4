/*
 * Reads and writes fields by name through reflection. The instance getter and setter share a
 * lookup that walks the class and its superclasses for a declared field of any visibility and
 * opens it for access. The static getter sees only public fields. A name that can't be found
 * becomes IllegalArgumentException, and an access failure becomes IllegalStateException.
 */
package com.fenrito.platform.common.utils;

import java.lang.reflect.Field;

/**
 * <p>
 * 类说明：反射工具类，读写（含私有、父类中声明的）字段
 * </p>
 */
public final class ReflectToolUtil {

	private ReflectToolUtil() {
	}

	/**
	 * 读对象字段的值（沿父类向上查找字段）
	 */
	public static Object getFiledValue(Object obj, String fieldName) {
		// obj must not be null. If a subclass and a superclass both declare the name, the subclass
		// field is the one used.
		Field field = findField(obj.getClass(), fieldName);
		try {
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("读取字段[" + fieldName + "]出错", e);
		}
	}

	/**
	 * 写对象字段的值（沿父类向上查找字段）
	 */
	public static void setFiledValue(Object obj, String fieldName, Object value) {
		Field field = findField(obj.getClass(), fieldName);
		try {
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("设置字段[" + fieldName + "]出错", e);
		}
	}

	/**
	 * 读类或接口的公共静态字段（常量）的值，字段不存在时抛 IllegalArgumentException
	 */
	public static Object getFiledValue4I(Class<?> clazz, String fieldName) {
		try {
			// getField sees public fields only, including ones inherited from superclasses and
			// interfaces, so interface constants can be read. get(null) reads the static value.
			Field field = clazz.getField(fieldName);
			return field.get(null);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("类[" + clazz.getName() + "]中没有字段[" + fieldName + "]", e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("读取字段[" + fieldName + "]出错", e);
		}
	}

	private static Field findField(Class<?> clazz, String fieldName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				// setAccessible is needed so private fields can be read and written. It runs on
				// every lookup because no Field is cached.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// 继续在父类中查找
			}
		}
		// Reached only when no class from clazz up to Object declares the name.
		throw new IllegalArgumentException("类[" + clazz.getName() + "]中没有字段[" + fieldName + "]");
	}
}
