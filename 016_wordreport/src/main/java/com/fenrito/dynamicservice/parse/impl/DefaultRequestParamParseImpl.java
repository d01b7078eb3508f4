/*
 * Builds the service parameter map by reading each requested key with getParameter. Only the first
 * value of a repeated parameter is kept, and absent keys are left out. A null key list gives an
 * empty map.
 */
package com.fenrito.dynamicservice.parse.impl;

import com.fenrito.dynamicservice.parse.IRequestParamsParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 默认请求参数解析：按参数名取请求参数的字符串值
 */
public class DefaultRequestParamParseImpl implements IRequestParamsParse {

	@Override
	public Map<String, Object> getParamsByKeys(HttpServletRequest request, List<String> keys) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (null == keys) {
			return params;
		}
		for (String key : keys) {
			String value = request.getParameter(key);
			if (null != value) {
				params.put(key, value);
			}
		}
		return params;
	}
}
