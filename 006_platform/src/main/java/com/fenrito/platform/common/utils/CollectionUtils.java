/*
 * Null-tolerant collection helpers: emptiness checks treat null as empty, array conversion returns
 * an empty list for null, and the iterator search compares with Objects.equals.
 */
package com.fenrito.platform.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * 类说明：平台集合工具类
 * </p>
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}

	/**
	 * 数组转为可修改的 List，null 返回空 List
	 */
	public static <T> List<T> arrayToList(T[] array) {
		// A new ArrayList is filled element by element, so the result can grow and is not backed
		// by the array, unlike Arrays.asList.
		List<T> list = new ArrayList<T>();
		if (array != null) {
			for (T t : array) {
				list.add(t);
			}
		}
		return list;
	}

	/**
	 * 迭代器中含有与 element 相等的元素时返回 true
	 */
	public static boolean contains(Iterator<?> iterator, Object element) {
		// The iterator is consumed up to the first match, or fully when there is none; a null
		// iterator returns false, and a null element matches a null item.
		if (iterator != null) {
			while (iterator.hasNext()) {
				if (Objects.equals(iterator.next(), element)) {
					return true;
				}
			}
		}
		return false;
	}
}
