package com.fenrito.component.log.cmommon.utils;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 类说明：日志组件使用的 JSON 工具，转换规则与平台 com.fenrito.platform.common.utils.helper.JsonHelper 相同
 * </p>
 */
public final class JsonHelper {

	private JsonHelper() {
	}

	/**
	 * 对象转 JSON 字符串
	 */
	public static String parseObject(Object obj) {
		return com.fenrito.platform.common.utils.helper.JsonHelper.parseObject(obj);
	}

	/**
	 * JSON 数组字符串转 List&lt;Map&gt;
	 */
	public static List<Map<String, Object>> jsonArrayString2List(String json) {
		return com.fenrito.platform.common.utils.helper.JsonHelper.jsonArrayString2List(json);
	}
}
