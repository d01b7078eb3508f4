/*
 * Static helpers for nested lists of row maps: one tells whether any inner list holds rows, the
 * other copies the nesting into new lists and maps.
 */
package com.fenrito.platform.common.component.excel.utils;

import com.fenrito.platform.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcelUtils {

	/**
	 * Returns true unless some inner list passes CollectionUtils.isNotEmpty, stopping at the first
	 * one found; for example [[], [row]] gives false and [[], []] gives true.
	 */
	public static boolean isEmpty(List<List<Map<String, Object>>> data) {
		boolean flag = true;
		if (CollectionUtils.isNotEmpty(data)) {
			for (List<Map<String, Object>> list : data) {
				if (CollectionUtils.isNotEmpty(list)) {
					flag = false;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Outer lists, inner lists and maps are new, but the values are shared with the source; keys
	 * land in HashMaps, so their order is not kept.
	 */
	public static List<List<Map<String, Object>>> copyList(List<List<Map<String, Object>>> data) {
		List<List<Map<String, Object>>> paramData = new ArrayList<List<Map<String, Object>>>();
		for (List<Map<String, Object>> list : data) {
			List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> map : list) {
				Map<String, Object> newMap = new HashMap<String, Object>();
				for (String key : map.keySet()) {
					newMap.put(key, map.get(key));
				}
				newList.add(newMap);
			}
			paramData.add(newList);
		}
		return paramData;
	}
}
