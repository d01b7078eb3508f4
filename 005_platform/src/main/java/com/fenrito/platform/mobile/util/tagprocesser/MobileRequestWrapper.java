/*
 * Wraps a servlet request so that parameters parsed from a JSON body can be read through
 * getParameter, getParameterValues, getParameterNames and getParameterMap. Code that reads request
 * parameters then works unchanged for mobile calls. A name present in the JSON map always wins
 * over a request parameter of the same name, and other names fall through to the wrapped request.
 * Every JSON value is turned into a string array by toValues.
 */
package com.fenrito.platform.mobile.util.tagprocesser;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 移动端请求包装类：把json请求体中的参数作为请求参数提供给分页查询等处理类
 */
public class MobileRequestWrapper extends HttpServletRequestWrapper {

	private final Map<String, Object> params;

	/**
	 * @param request 原请求
	 * @param params json请求体参数，同名时优先于原请求参数
	 */
	public MobileRequestWrapper(HttpServletRequest request, Map<String, Object> params) {
		super(request);
		// A null map is replaced by an empty one so the lookups below need no null checks.
		this.params = params == null ? new HashMap<String, Object>() : params;
	}

	@Override
	public String getParameter(String name) {
		if (params.containsKey(name)) {
			String[] values = toValues(params.get(name));
			// A JSON key mapped to null or to an empty collection returns null here and does not
			// fall back to the wrapped request.
			return values.length == 0 ? null : values[0];
		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		if (params.containsKey(name)) {
			return toValues(params.get(name));
		}
		return super.getParameterValues(name);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		// The LinkedHashSet lists the JSON names first and drops a request name that is already in
		// the JSON map.
		Set<String> names = new LinkedHashSet<String>(params.keySet());
		names.addAll(super.getParameterMap().keySet());
		return Collections.enumeration(names);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Rebuilt on each call from the request's parameters, with JSON entries overwriting
		// same-named ones; the result is read-only.
		Map<String, String[]> map = new HashMap<String, String[]>(super.getParameterMap());
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			map.put(entry.getKey(), toValues(entry.getValue()));
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * A null value gives an empty array, a String[] is returned as is, and each collection item
	 * becomes String.valueOf(item) with null items kept as null. Any other value becomes a
	 * one-element array, so 5 becomes {"5"}.
	 */
	private static String[] toValues(Object value) {
		if (value == null) {
			return new String[0];
		}
		if (value instanceof String[]) {
			return (String[]) value;
		}
		if (value instanceof Collection) {
			Collection<?> items = (Collection<?>) value;
			String[] values = new String[items.size()];
			int i = 0;
			for (Object item : items) {
				values[i++] = item == null ? null : String.valueOf(item);
			}
			return values;
		}
		return new String[] { String.valueOf(value) };
	}
}
