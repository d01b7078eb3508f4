/*
 * A map whose get ignores stored entries and instead formats keys of the form "CODE#value" with
 * the format bean cached for CODE. A value ending in "U" also gets the bean's unit through
 * FORMAT_UNIT, so the default "(%1$s)" appends "(unit)". A key with no "#" after its first
 * character, or any exception, returns EMPTY_VALUE.
 */
package com.fenrito.mobile.server.system.resource;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.Configuration;

import java.util.HashMap;

/**
 * 格式化数据Map
 */
public class DataFormatMap<K, V> extends HashMap<K, V> {

	private static String FORMAT_UNIT = Configuration.getProperty("wrw.sjgs.dwgs", "(%1$s)");
	private static String EMPTY_VALUE = Configuration.getProperty("wrw.sjgs.empty.value", "-1");

	@Override
	public V get(Object key) {
		if (key != null) {
			String keystr = key.toString();
			if (keystr.indexOf("#") > 0) {
				try {
					String[] parts = keystr.split("#");
					DataFormatBean formatBean = SystemWrwDataFormatCache.getFormatBean(parts[0].toUpperCase());
					String value = parts.length == 2 ? parts[1] : "";
					// An empty value part, as in "CODE#", is formatted as EMPTY_VALUE.
					value = StringUtils.isEmpty(value) ? EMPTY_VALUE : value;
					if (formatBean != null) {
						// 是否带单位
						boolean isUnit = value.endsWith("U");
						if (isUnit) {
							value = value.length() > 1 ? value.substring(0, value.length() - 1) : "";
						}
						return (V) (formatBean.format(value) + (isUnit ? String.format(FORMAT_UNIT, formatBean.getUnit()) : ""));
					} else {
						// When no bean is cached for the code, the raw value part is returned
						// unformatted.
						return (V) parts[1];
					}
				} catch (Exception e) {
				}
			}
		}
		return (V) EMPTY_VALUE;
	}
}
