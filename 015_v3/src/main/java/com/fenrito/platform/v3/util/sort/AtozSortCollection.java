/*
 * Groups items into A-Z buckets by the uppercased first letter of the spelling that ChineseToSpell
 * gives for the first character of each item's order value, with unusable values falling into
 * NONE. The constructor fills every cache in a single pass over the source, so the getters only
 * read results. At SECOND level it also records, per first letter, the distinct letters of each
 * item's second character, and getNextItem regroups one bucket by that second letter through
 * AtozSortItem.
 */
package com.fenrito.platform.v3.util.sort;

import com.fenrito.platform.v3.util.ChineseToSpell;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首字A-Z排序<br>
 * <pre>
 * 实例化AtozSortCollection需要三个参数：
 * 1、目标集合。
 * 2、排序依据,主要用来获取目标称呼的首字母。
 * 3、分级排序、分为一级排序和二级排序
 * 一级排序：只按照首字排序，不记录第二个字的分组。
 * 二级排序：如“欧阳”会被排序到“O”，同时“欧阳”存在于“OY”分组里，“OY”根据第二个字排序，如遭遇不是A-Z,则放置到”NONE“组中。
 * </pre>
 */
public class AtozSortCollection<T> {

	/**
    * 首字A-Z的依据。
	*/
	public interface IOrder<T> {
		/**
		 * 获取id项排序依据的名称
		 * @param t 排序项泛型
		 * @return
		 */
		public String getOrderValue(T t);
	}
	
	/**
	 * A-Z排序基准
	 *
	 */
	public static final class AtozComparator implements Comparator<String> {

		/**
		 * Subtracts hash codes; for a one-character string the hash is its char value, so "A" (65)
		 * sorts before "B" (66), and "NONE" (hash 2402104) sorts after "Z".
		 */
		@Override
		public int compare(String o1, String o2) {
			return o1.hashCode() - o2.hashCode();
		}
	}

	/**
	 * 排序基准
	 */
	private IOrder<T> order;
	
	/**
	 * 排序等级
	 */
	private AtozSortLevel level;

	/**
	 * 首字母存储
	 */
	private List<String> charsCache = new ArrayList<String>();
	/**
	 * 首字母对应名称实体的映射
	 */
	private Map<String, List<T>> itemsCache = new HashMap<String, List<T>>();
	/**
	 * 首字母对次首字母的映射
	 */
	private Map<String, List<String>> nextCharsCache = new HashMap<String, List<String>>();

	/**
	 * 不合法排序,或排序目标为null
	 */
	public static final String NONE = "NONE";
	
	/**
	 * The order value of every item is read exactly once here. Items whose value
	 * StringUtils.isEmpty rejects are left out of all groups, and each bucket keeps items in
	 * source order.
	 */
	public AtozSortCollection(List<T> source, IOrder<T> order, AtozSortLevel level) {
		this.order = order;
		this.level = level;
		
		if (source != null && source.size() > 0) {
			for (T t : source) {
				String value = order.getOrderValue(t);
				if (!StringUtils.isEmpty(value)) {
					String first = NONE;
					// 判断首字母是否在A-Z，不在则放到NONE里
					try {
						// Any failure in conversion or substring, such as an empty spelling,
						// leaves first as NONE.
						first = ChineseToSpell
								.converterToSpell(value.substring(0, 1)).substring(0, 1).toUpperCase();
					} catch (Exception e) {
						// 其它不合法字符串，认为NONE
					}
					// isBetweenAtoz checks only the first character, so NONE itself passes and
					// keeps its value.
					if (!isBetweenAtoz(first)) {
						first = NONE;
					}
					// 处理首字母
					if (!charsCache.contains(first)) {
						charsCache.add(first);
					}
					if (itemsCache.containsKey(first)) {
						itemsCache.get(first).add(t);
					} else {
						List<T> list = new ArrayList<T>();
						list.add(t);
						itemsCache.put(first, list);
					}
					// 二级处理
					if (level == AtozSortLevel.SECOND) {
						// A one-character value makes substring(1, 2) throw, so such items are
						// recorded under NONE as their second letter.
						String second = NONE;

						try {
							// 判断第二个字的首字母是否在A-Z，不在则放到NONE里
							second = ChineseToSpell
									.converterToSpell(value.substring(1, 2)).substring(0, 1).toUpperCase();
						} catch (Exception e) {
						}
						if (!isBetweenAtoz(second)) {
							second = NONE;
						}
						// Second letters stay unique per first letter and in first-seen order;
						// unlike charsCache they are never sorted.
						if (nextCharsCache.containsKey(first)) {
							if (!nextCharsCache.get(first).contains(second)) {
								nextCharsCache.get(first).add(second);
							}
						} else {
							List<String> list = new ArrayList<String>();
							list.add(second);
							nextCharsCache.put(first, list);
						}
					}
				}
			}
			// Only the first-letter list is sorted; nothing is sorted when the source is null or
			// empty.
			Collections.sort(charsCache, new AtozComparator());
		}
	}

	/**
	 * 获取所有首字母
	 * @return
	 */
	public List<String> getAllChar() {
		return charsCache;
	}
	
	/**
	 * 获取首字所对应的所有目标
	 * @param c 首字
	 * @return List<T>
	 */
	public List<T> getAllItem(String c) {
		return itemsCache.get(c);
	}
	
	/**
	 * 获取首字所对应的所有目标的数量
	 */
	public int getItemSize(String c) {
		// c must be a key returned by getAllChar, since getAllItem returns null for any other key.
		return getAllItem(c).size();
	}
	
	/**
	 * 获取首字所对应的所有次首字母
	 * @param c 首字
	 * @return
	 */
	public List<String> getNextChar(String c) {
		if (level == AtozSortLevel.FIRST) {
			throw new PlatformException("一级排序不能获取下一级了!");
		} else {
			return nextCharsCache.get(c);
		}
	}
	
	/**
	 * @param c 
	 * @return AtozSortItem
	 */
	public AtozSortItem<T> getNextItem(String c) {
		if (level == AtozSortLevel.FIRST) {
			throw new PlatformException("一级排序不能获取下一级了!");
		} else {
			// Builds a new AtozSortItem on every call; an unknown c passes null, which yields an
			// empty item with no letters.
			return new AtozSortItem<T>(getAllItem(c), order);
		}
	}

	protected static boolean isBetweenAtoz(String c) {
		if (StringUtils.isEmpty(c)) {
			return false;
		}
		// Only the first character is inspected, so any string starting with A-Z counts as valid.
		char ch = c.toCharArray()[0];
		return (ch >= 'A' && ch <= 'Z');
	}
}
