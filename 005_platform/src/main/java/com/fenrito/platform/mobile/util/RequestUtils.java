/*
 * Reads values out of an HttpServletRequest in two ways. It copies request parameters into a
 * Spring ModelMap, and it reads request attributes (not parameters) as strings or ints with a
 * fallback value. The int readers go through the string readers, so they share one rule for a null
 * request and a missing value.
 */
package com.fenrito.platform.mobile.util;

import com.fenrito.platform.common.utils.NumberUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.springframework.ui.ModelMap;

/**
 * request工具类
 * 
 * @Description: request工具类
 */
public class RequestUtils {

	/**
	 * 将请求中的参数添加到model中
	 * 
	 * @param request
	 * @param model
	 */
	public static void fillParams(HttpServletRequest request, ModelMap model) {
		if (null == request || null == model) {
			return;
		}

		Enumeration<String> paramNames = request.getParameterNames();
		if (null == paramNames || !paramNames.hasMoreElements()) {
			return;
		}

		String paramName = null;
		while (paramNames.hasMoreElements()) {
			paramName = paramNames.nextElement();
			// getParameter yields only the first value of a multi-valued parameter, so repeated
			// names lose their later values.
			model.addAttribute(paramName, request.getParameter(paramName));
		}
	}
	
	/**
	 * 从请求中获取字符串属性
	 * @param request
	 * @param attributeName
	 * @return
	 */
	public static String getStringAttribute(HttpServletRequest request, String attributeName) {
		return getStringAttribute(request, attributeName, "");
	}
	
	/**
	 * 从请求中获取字符串属性
	 * @param request
	 * @param attributeName
	 * @param defaultVale
	 * @return
	 */
	public static String getStringAttribute(HttpServletRequest request, String attributeName, String defaultVale) {
		if (null == request) {
			return defaultVale;
		}
		
		Object obj = request.getAttribute(attributeName);
		// Any non-null attribute is turned into text with toString, whatever its type.
		return (null == obj ? defaultVale : obj.toString());
	}
	
	/**
	 * 从请求中获取数值属性
	 * @param request
	 * @param attributeName
	 * @return
	 */
	public static int getIntAttribute(HttpServletRequest request, String attributeName) {
		return getIntAttribute(request, attributeName, 0);
	}
	
	/**
	 * 从请求中获取数值属性
	 * @param request
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	public static int getIntAttribute(HttpServletRequest request, String attributeName, int defaultValue) {
		if (null == request) {
			return defaultValue;
		}
		
		// A missing attribute comes back as the empty string, which NumberUtils.toInt receives
		// together with defaultValue.
		String strNumber = getStringAttribute(request, attributeName);
		return NumberUtils.toInt(strNumber, defaultValue);
	}
}
