/*
 * Turns a list of DynaBeans into a JSON array by copying each into a LazyDynaBean. Every property
 * name is lower-cased and given a bean. prefix unless it already contains one, and Clob or Blob
 * values are first passed through PowerELFuncUtil.mClob. Beans with no properties are left out,
 * and a null or empty list gives an empty array.
 */
package com.fenrito.platform.v3.util.easyui;

import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.taglib.PowerELFuncUtil;

import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaBeanMapDecorator;
import org.apache.commons.beanutils.LazyDynaBean;

/**
 * Jeasyui实现工具类
 * 
 */
public class JeasyUIUtils {

	/**
	 * 转换成JsonArray
	 * 
	 * @param beans
	 *            beans
	 * @return JSONArray实例
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static JSONArray convertToJsonArray(List<DynaBean> beans) {
		List<DynaBean> dynaBeans = new ArrayList<DynaBean>();
		if (beans != null && beans.size() > 0) {
			for (DynaBean db : beans) {
				// Beans that already implement Map are read directly; others are wrapped in
				// DynaBeanMapDecorator so both go through the same copy.
				if (db instanceof Map) {
					Map m = (Map) db;
					DynaBean tmp = convertMapToDynaBean(m);
					if (tmp != null) {
						dynaBeans.add(tmp);
					}
				} else {
					Map m = new DynaBeanMapDecorator(db);
					DynaBean tmp = convertMapToDynaBean(m);
					if (tmp != null) {
						dynaBeans.add(tmp);
					}
				}

			}
		}
		return JSONArray.fromObject(dynaBeans);
	}

	/**
	 * 拷贝Map属性到DynaBean
	 * @param m m
	 * @return dyna对象
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static DynaBean convertMapToDynaBean(Map m) {
		DynaBean tmp = null;
		// A null or empty map returns null, which convertToJsonArray uses to drop the bean.
		if (m != null && m.keySet().size() > 0) {
			tmp = new LazyDynaBean();
			for (Object key : m.keySet()) {
				Object value = m.get(key);
				if (value != null && (value instanceof Clob || value instanceof Blob)) {
					try {
						value = PowerELFuncUtil.mClob(value);
					} catch (Exception e) {
						throw new PlatformException("拷贝属性->[" + key.toString() + "]值出现异常,Clob转换失败!" + e.getMessage(), e);
					}
				}
				String keyStr = key.toString().toLowerCase();
				// The key is lower-cased before the check, so NAME becomes bean.name while BEAN.Id
				// stays bean.id; any key containing bean. anywhere is kept without a new prefix.
				if (keyStr.indexOf("bean.") > -1) {
					tmp.set(keyStr, value);
				} else {
					tmp.set(
							"bean." + keyStr,
							value);
				}
			}
		}
		return tmp;
	}
}
