/*
 * Provides null-tolerant collection helpers: the empty checks and the size treat null as empty,
 * and initEmptyList pre-fills a list with nulls so callers can set elements by index.
 */
package com.fenrito.platform.wordreport.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 集合工具类
 */
public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return null == collection || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return null == map || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}

	/**
	 * 集合元素个数，null 为 0
	 */
	public static int getCollectionSize(Collection<?> collection) {
		return null == collection ? 0 : collection.size();
	}

	/**
	 * 创建含 size 个 null 元素的列表，便于按下标 set
	 */
	public static <T> List<T> initEmptyList(int size) {
		// initEmptyList(3) gives [null, null, null], so set(2, x) is valid; a negative size clamps
		// the capacity to 0, the loop does not run, and the list comes back empty.
		List<T> list = new ArrayList<T>(Math.max(size, 0));
		for (int i = 0; i < size; i++) {
			list.add(null);
		}
		return list;
	}
}
