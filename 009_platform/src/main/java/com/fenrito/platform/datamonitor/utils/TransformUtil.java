package com.fenrito.platform.datamonitor.utils;

import java.util.Arrays;

/**
 * 值转换工具：把任意值转换为便于在日志、异常信息中显示的文本
 */
public class TransformUtil {

	private TransformUtil() {}

	/**
	 * 数组按元素展开，其他值取其字符串形式，null 为 "null"
	 * 
	 * @param obj 值
	 * @return 文本
	 */
	public static String toString(Object obj) {
		if (obj instanceof Object[]) {
			return Arrays.deepToString((Object[]) obj);
		}
		return String.valueOf(obj);
	}
}
