/*
 * Tells whether a class is String or one of the eight primitive types or their wrappers.
 */
package com.fenrito.platform.common.framext.mybatits;

public class TypeUtil {
	/**
	 * 是否简单类型
	 * @param clazz
	 * @return
	 */
	public static boolean isSimpleType(Class<?> clazz) {
		// Classes are compared by identity, so any other type, such as BigDecimal, an enum or an
		// array, returns false, and so does null.
		if(clazz == String.class )
			return true;
		else if(clazz == int.class ||  clazz == Integer.class)
			return true;
		else if(clazz == long.class ||  clazz == Long.class)
			return true;
		else if(clazz == boolean.class ||  clazz == Boolean.class)
			return true;
		else if(clazz == byte.class ||  clazz == Byte.class)
			return true;
		else if(clazz == char.class ||  clazz == Character.class)
			return true;
		else if(clazz == short.class ||  clazz == Short.class)
			return true;
		else if(clazz == float.class ||  clazz == Float.class)
			return true;
		else if(clazz == double.class ||  clazz == Double.class)
			return true;
		else 
			return false;
	}
}
