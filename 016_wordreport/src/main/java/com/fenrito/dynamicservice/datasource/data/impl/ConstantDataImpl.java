/*
 * Turns a constant data item's JSON text into rows with lower-case keys, ignoring the request
 * parameters.
 */
package com.fenrito.dynamicservice.datasource.data.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.utils.TransformUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * constant 类型数据项：SJZY 为常量数据的JSON文本，对象数组为多行，单个对象为一行；列名转为小写
 */
public class ConstantDataImpl implements IData {

	@Override
	public Object getData(Map<String, Object> params, DataBean dataBean) {
		// Null text counts as empty, and surrounding spaces are trimmed so that the [ check sees
		// the first real character.
		String json = null == dataBean.getSjzy() ? "" : dataBean.getSjzy().trim();
		List<Map<String, Object>> rows;
		if (json.startsWith("[")) {
			rows = JsonHelper.jsonArrayString2List(json);
		} else {
			rows = new ArrayList<Map<String, Object>>();
			// Empty text yields an empty list without any parse call.
			if (json.length() > 0) {
				rows.add(JsonHelper.jsonString2Map(json));
			}
		}
		return TransformUtil.toLowerCaseKeys(rows);
	}
}
