/*
 * Splits a list by the uppercase pinyin letter of each sort string's second character, repeating
 * AtozSortCollection's first-level grouping one position further on.
 * AtozSortCollection.getNextItem builds it from one first-letter group. It reuses that class's
 * NONE, isBetweenAtoz and comparator, so both levels key and order letters the same way. All
 * grouping happens in the constructor.
 */
package com.fenrito.platform.util.sort;

import com.fenrito.platform.util.ChineseToSpell;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtozSortItem<T> {
	
	/**
	 * 字母缓存
	 */
	private List<String> charsCache = new ArrayList<String>();
	private Map<String, List<T>> itemsCache = new HashMap<String, List<T>>();

	/**
	 * order is used only during construction and is not stored.
	 */
	public AtozSortItem(List<T> list,AtozSortCollection.IOrder<T> order) {
		if(list != null && list.size() > 0){
			for(T t : list){
				String orderValue = order.getOrderValue(t);//需要排序的数据
				if(StringUtils.isEmpty(orderValue)){
					continue;
				}
				String secondChar = AtozSortCollection.NONE;
				try {
					// One-character strings throw at substring(1, 2) and so land under NONE.
					secondChar = ChineseToSpell.converterToSpell(orderValue.substring(1, 2)).substring(0, 1).toUpperCase();
				}catch (Exception e) {
				}
				if(!AtozSortCollection.isBetweenAtoz(secondChar)){
					secondChar = AtozSortCollection.NONE;
				}	
				if(!charsCache.contains(secondChar)){
					charsCache.add(secondChar);
				}
				if(itemsCache.containsKey(secondChar)){
					itemsCache.get(secondChar).add(t);
				}else{
					List<T> tmp = new ArrayList<T>();
					tmp.add(t);
					itemsCache.put(secondChar, tmp);
				}
			}
			Collections.sort(charsCache, new AtozSortCollection.AtozComparator());
		}
	}
	
	/**
	 * @description:  获得本级所有的字母
	 * @return: java.util.List<java.lang.String>
	 * @throws:
	 */
	public List<String> getAllChar(){
		return charsCache;
	}
	
	/**
	 * @description: 获得本级指定字母下所有的Item
	 * @return: java.util.List<T>
	 * @throws:
	 */
	public List<T> getAllItem(String c){
		return itemsCache.get(c);
	}
	
	/**
	 * @description: 获得本级指定字母下的Item总数
	 * @return: int
	 * @throws:
	 */
	public int getItemSize(String c){
		// Throws NullPointerException for a letter with no items, since the map returns null.
		return getAllItem(c).size();
	}

}
