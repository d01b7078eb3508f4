/*
 * Converts query results into plain maps for filling documents. parseQueryResult accepts either a
 * JSTL sql ResultImpl, whose rows are taken as maps, or a collection whose BasicDynaBean elements
 * contribute their backing maps. parseSingleQueryResult takes the first of those maps, and
 * parseObjectValue renders one cell value as text.
 */
package com.fenrito.platform.util.pageoffice;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.taglibs.standard.tag.common.sql.ResultImpl;

/**
 * 
 * 数据转换句柄
 */
public class PageOfficeDataHandler {

	/**
	 * 将jstl sql标签的查询结果或DynaBean集合转换为Map列表
	 * @param obj
	 * @return 
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public static List<Map> parseQueryResult(Object obj){
		List<Map> listResult = new ArrayList<Map>();
		// Null or any other type yields an empty list rather than null.
		if(obj!=null){
			//如果jstl 标签查询
			if(obj instanceof ResultImpl){
				ResultImpl result = (ResultImpl)obj;
				if(result.getRows()!=null && result.getRows().length>0){
					for(int i=0;i<result.getRows().length;i++){
						listResult.add((Map)result.getRows()[i]);
					}
				}
			}else if(obj instanceof Collection) {//第二时使用上下文对象 查询回来的集合
				Collection con = (Collection)obj;
				if(!BeanUtils.emptyCollection(con)) {
					Iterator itr = con.iterator();
					while(itr.hasNext()) {
						Object objBean  = itr.next();
						// Elements that are not BasicDynaBean are skipped without notice, so a
						// mixed collection yields fewer maps than it has elements.
						if(objBean instanceof BasicDynaBean) {
							BasicDynaBean dynaBean = (BasicDynaBean)objBean;
							listResult.add(dynaBean.getMap());
						}
					}
				}
			}
		}
		return listResult;
	}
	
	/**
	 * Returns null when nothing was converted, so callers must check before reading fields.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static Map parseSingleQueryResult(Object obj){
		List<Map> listResult = parseQueryResult(obj);
		if(!BeanUtils.emptyCollection(listResult)){
			return listResult.get(0);
		}
		return null;
	}
	
	/**
	 * 转换对象的值
	 * @param obj
	 * @return
	 */
	public static String parseObjectValue(Object obj){
		String value  = "";
		// Clob contents are read through PowerELFuncUtil.mClob, and a read failure is rethrown
		// unchecked. Null gives an empty string and other objects use toString.
		if (obj instanceof Clob) {
			try {
				value = PowerELFuncUtil.mClob(obj);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}else {
			value = obj!=null?obj.toString():value;
		}
		return value;
	}
}
