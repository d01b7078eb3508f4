package com.fenrito.dynamicservice.parse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数解析：按服务需要的参数名从请求中取参数
 */
public interface IRequestParamsParse {

	/**
	 * @param request 请求
	 * @param keys 参数名
	 * @return 参数名到参数值的映射，请求中没有的参数不放入
	 */
	Map<String, Object> getParamsByKeys(HttpServletRequest request, List<String> keys);
}
