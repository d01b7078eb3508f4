/*
 * Prepares DynaBean rows for JSON output. Each row is viewed as a Map and copied by
 * convertMapToDynaBean into a LazyDynaBean whose keys are lower-cased and prefixed with "bean.".
 * Clob and Blob values are converted on the way, and json-lib then serialises the list.
 */
package com.fenrito.platform.util.easyui;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;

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
 * <p>
 * Title: easyUI工具类
 * </p>
 */
public class JeasyUIUtils {

    /**
     * 将DynaBean转换为JsonArray
     * @param beans
     * @return
     */
    @SuppressWarnings("rawtypes")
	public static JSONArray convertToJsonArray(List<DynaBean> beans) {

        List<DynaBean> dynaBeans = new ArrayList<DynaBean>();
        if (beans != null && beans.size() > 0) {
			for (DynaBean db : beans) {
				// Beans that already implement Map are read directly, and others are wrapped by
				// DynaBeanMapDecorator. Rows whose map is empty yield null and are skipped, and a
				// null or empty input list gives an empty JSONArray.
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

    @SuppressWarnings("rawtypes")
	public static DynaBean convertMapToDynaBean(Map m) {
        DynaBean tmp = null;
        if (m != null && m.keySet().size() > 0) {
        	// 去除默认的属性类型检查
            tmp = new LazyDynaBean();
            // 填充数据
			for (Object key : m.keySet()) {
				Object value = m.get(key);
				// Only Clob and Blob values are passed to mClob, and a failure there is rethrown
				// as PlatformException naming the key.
				if (value != null && (value instanceof Clob || value instanceof Blob)) {
					try {
						value = PowerELFuncUtil.mClob(value);
					} catch (Exception e) {
						throw new PlatformException("拷贝属性->[" + key.toString() + "]值出现异常,Clob转换失败!" + e.getMessage(), e);
					}
				}
				// Lower-casing comes before the prefix check, so key USER_NAME becomes
				// bean.user_name and BEAN.ID becomes bean.id without a second prefix.
				String keyStr = key.toString().toLowerCase();
				if (keyStr.indexOf("bean.") > -1) {
					tmp.set(keyStr, value);
				} else {
					tmp.set("bean." + keyStr, value);
				}
            }
        }
        return tmp;
    }
}
