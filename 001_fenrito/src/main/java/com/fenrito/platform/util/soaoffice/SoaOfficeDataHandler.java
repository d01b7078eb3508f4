/*
 * Converts query results handed back by the framework into plain lists of maps so template code
 * can read rows uniformly. parseQueryResult accepts a JSTL ResultImpl, taking its row maps, or a
 * Collection, taking the property map of each BasicDynaBean. parseSingleQueryResult returns the
 * first such row, and parseObjectValue turns a cell value, including a CLOB, into a string.
 */
package com.fenrito.platform.util.soaoffice;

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
 * 获取framework中返回的数据，转化成通用的数据handler
 */
public class SoaOfficeDataHandler {

	public static List<Map> parseQueryResult(Object obj) {
		List<Map> listResult = new ArrayList<Map>();
		// Null or any unsupported type yields an empty list, never null.
		if (obj != null) {
			if (obj instanceof ResultImpl) {
				ResultImpl result = (ResultImpl) obj;
				if (result.getRows() != null && result.getRows().length > 0) {
					for (int i = 0; i < result.getRows().length; i++) {
						listResult.add(result.getRows()[i]);
					}
				}
			} else if (obj instanceof Collection) {
				Collection con = (Collection) obj;

				if (!BeanUtils.emptyCollection(con)) {
					Iterator it = con.iterator();
					while (it.hasNext()) {
						Object objBean = it.next();
						// Elements that are not BasicDynaBean are skipped without notice.
						if (objBean instanceof BasicDynaBean) {
							BasicDynaBean dynaBean = (BasicDynaBean) objBean;
							listResult.add(dynaBean.getMap());
						}
					}
				}
			}
		}
		return listResult;
	}

	public static Map parseSingleQueryResult(Object obj) {
		List<Map> listResult = parseQueryResult(obj);
		// Returns null rather than an empty map when there are no rows.
		if (!BeanUtils.emptyCollection(listResult)) {
			return listResult.get(0);
		}
		return null;
	}

	/**
	 * 解析value的值，考虑到CLOB等数据
	 * 
	 * @param obj
	 * @return
	 */
	public static String parseObjectValue(Object obj) {
		// Null input yields the empty string; a failed CLOB read throws.
		String value = "";
		if (obj instanceof Clob) {
			try {
				value = PowerELFuncUtil.mClob(obj);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			// Other values use toString, so an Integer 5 becomes "5".
			value = (obj != null) ? obj.toString() : value;
		}
		return value;
	}
}
