/*
 * Groups items by the uppercase first letter of the pinyin spelling of each item's sort string. At
 * SECOND level it also records which second letters occur under each first letter. The constructor
 * does all the work in one pass, filling the letter list, the letter-to-items map and, for SECOND
 * level, the first-to-second letter map; the getters only read these afterwards. AtozSortItem
 * takes one first-letter group and splits it again by second letter. Letters outside A–Z, and
 * characters whose conversion throws, fall under NONE.
 */
package com.fenrito.platform.util.sort;

import com.fenrito.platform.util.ChineseToSpell;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtozSortCollection<T> {
	
	/**
	 * Supplies the string each item is grouped by; it is kept so getNextItem can pass it on to
	 * AtozSortItem.
	 */
	private IOrder<T> order;

	/**
	 * 排序级别
	 */
	private AtozSortLevel level;

	/**
	 * 字母缓存
	 */
	private List<String> charsCache = new ArrayList<String>();
	/**
	 * Items for each first letter, in input order; its keys are exactly the strings held in
	 * charsCache.
	 */
	private Map<String, List<T>> itemsCache = new HashMap<String, List<T>>();

	/**
	 * 下一级字母缓存，以一级字母为键。当级别为二级时有用
	 */	
	private Map<String, List<String>> nextCharsCache = new HashMap<String, List<String>>();

	public static final String NONE = "NONE";

	
	public AtozSortCollection(List<T> items, AtozSortCollection.IOrder<T> order, AtozSortLevel level) {
		this.order = order;
		this.level = level;
		// For null or empty input all caches stay empty and nothing is sorted.
		if(items != null && items.size() > 0){
			for(T t : items){
				String orderValue = order.getOrderValue(t);//需要排序的数据
				// Items with an empty sort string are left out of every group.
				if(StringUtils.isEmpty(orderValue)){
					continue;
				}
				String firstChar = NONE;
				try {
					// Only the first character is converted; any exception, such as substring on
					// an empty conversion result, leaves NONE in place.
					firstChar = ChineseToSpell.converterToSpell(orderValue.substring(0, 1)).substring(0, 1).toUpperCase();
				}catch (Exception e) {
				}
				if(!isBetweenAtoz(firstChar)){
					firstChar = NONE;
				}
				if(!charsCache.contains(firstChar)){
					charsCache.add(firstChar);
				}
				if(itemsCache.containsKey(firstChar)){
					itemsCache.get(firstChar).add(t);
				}else{
					List<T> tmp = new ArrayList<T>();
					tmp.add(t);
					itemsCache.put(firstChar, tmp);
				}
				/**
				 * 2级排序
				 */
				if(level == AtozSortLevel.SECOND){
					String secondChar = NONE;
					try {
						// substring(1, 2) throws for a one-character string, so such names get
						// NONE as their second letter.
						secondChar = ChineseToSpell.converterToSpell(orderValue.substring(1, 2)).substring(0, 1).toUpperCase();
					}catch (Exception e) {
					}
					if(!isBetweenAtoz(secondChar)){
						secondChar = NONE;
					}	
					if(nextCharsCache.containsKey(firstChar)){
						if(!nextCharsCache.get(firstChar).contains(secondChar)){
							nextCharsCache.get(firstChar).add(secondChar);
						}
					}else{
						List<String> tmp = new ArrayList<String>();
						tmp.add(secondChar);
						nextCharsCache.put(firstChar, tmp);
					}
				}
			}
			// For one-letter strings hashCode equals the char code, so "A" sorts before "B"; the
			// per-letter lists in nextCharsCache are not sorted here.
			Collections.sort(charsCache, new AtozComparator());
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
		// Throws NullPointerException for a letter that has no group, because the map returns null
		// for it.
		return getAllItem(c).size();
	}
	
	/**
	 * @description: 获得下一级所有的字母排序结果，排序级别为一级时无效
	 * @return: java.util.List<java.lang.String>
	 * @throws:
	 */
	public List<String> getNextChar(String c){
		if(level == AtozSortLevel.FIRST){
			throw new PlatformException("一级排序不能获取下一级了!");
		}
		return nextCharsCache.get(c);
	}
	
	/**
	 * @description: 获得下一级所有的Item排序结果，排序级别为一级时无效
	 * @return: AtozSortItem
	 * @throws:
	 */
	public AtozSortItem<T> getNextItem(String c){
		if(level == AtozSortLevel.FIRST){
			throw new PlatformException("一级排序不能获取下一级了!");
		}
		// Builds a new AtozSortItem on every call, regrouping this letter's items by their second
		// letter.
		return new AtozSortItem<T>(getAllItem(c),order);
	}
	

	protected static boolean isBetweenAtoz(String str){
		if(StringUtils.isEmpty(str)){
			return false;
		}
		char[] chars = str.toCharArray();
		// Only the first character is checked, so NONE itself starts with 'N', passes, and is kept
		// unchanged by callers.
		if(chars[0]>='A'&&chars[0]<='Z'){
			return true;
		}
		return false;
	} 
	
	public static final class AtozComparator implements Comparator<String>{
		@Override
		public int compare(String c1, String c2) {
			// Only the sign of the hash-code difference decides the order.
			return c1.hashCode() - c2.hashCode();
		}
	}
	
	public interface IOrder<T>{
		public String getOrderValue(T t);
	}
}
