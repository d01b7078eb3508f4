/*
 * Regroups one list of items by the uppercased first letter of the spelling of the second
 * character of each item's order value. The constructor does all the work in one pass over the
 * source, and the getters return its caches. AtozSortCollection.getNextItem builds one from a
 * first-letter bucket, and the NONE key, the letter check and the comparator all come from that
 * class.
 */
package com.fenrito.platform.v3.util.sort;

import com.fenrito.platform.v3.util.ChineseToSpell;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *若采用二级排序，如"欧阳"会被排序到"O"分组，而且"欧阳"会放到key为"OY"分组里面，那么可以通过如下方法实现快速搜索<br>
 *<p>
 *AtozSortItem asu = as.getNextItem("O");<br>
 *for(String c :asu.getAllChar()){<br>
 *&nbsp;System.out.println(c);<br>
 *} <br>
 *List<?>map = asu.getAllItem("Y")<br>
 *</p>
 * @param <T>
 * @see AtozSortCollection
 */
public class AtozSortItem<T> {
    /**
     * 首字母存储
     */
    private List<String> charsCache = new ArrayList<String>();

    /**
     * 首字母对应对象的映射
     */
    private Map<String,List<T>> itemsCache = new HashMap<String,List<T>>();

    public AtozSortItem(List<T> source,AtozSortCollection.IOrder<T> order){

        if(source != null && source.size()>0){
            for(T t : source){
                  String value = order.getOrderValue(t);
                  if(!StringUtils.isEmpty(value)){
                      // Stays NONE when the value has a single character, because substring(1, 2)
                      // then throws, or when conversion fails.
                      String s = AtozSortCollection.NONE;

                      try{
                          //判断第二个字的首字母是否在A-Z，不在则放到NONE里
                          s = ChineseToSpell.converterToSpell(value.substring(1, 2)).substring(0,1).toUpperCase();
                      }catch(Exception e){
                           //其它不合法字符串，认为NONE
                      }

                      if(!AtozSortCollection.isBetweenAtoz(s)){
                          s = AtozSortCollection.NONE;
                      }

                      //处理首字母
                      if(!charsCache.contains(s)){
                           charsCache.add(s);
                      }

                      // Items keep their source order within each letter group.
                      if(itemsCache.containsKey(s)){
                          itemsCache.get(s).add(t);
                      }
                      else{
                          List<T> list = new ArrayList<T>();
                          list.add(t);
                          itemsCache.put(s, list);
                      }
                  }
            }
            // Letters are sorted with the same hash-based comparator, so NONE ends up after Z.
            Collections.sort(charsCache, new AtozSortCollection.AtozComparator());
        }
    }

    public List<String> getAllChar(){
        return charsCache;
    }

    /**
     * 首字所对应的所有目标
     * @param c
     * @return List<T>
     */
    public List<T> getAllItem(String c){
          return itemsCache.get(c);
    }

    /**
     * 首字所对应的所有目标的数量
     * @param c
     * @return
     */
    public int getItemSize(String c){
        // Throws NullPointerException for a letter absent from getAllChar.
        return getAllItem(c).size();
  }

}
