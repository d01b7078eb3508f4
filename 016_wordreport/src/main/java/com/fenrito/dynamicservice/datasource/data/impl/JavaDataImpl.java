/*
 * Resolves a java-type data item by creating a new instance of the class named in SJZY on every
 * call and delegating to its own getData with the same params and config. A List result is copied
 * with lower-cased keys and Clob values read into strings, while any other result passes through
 * unchanged.
 */
package com.fenrito.dynamicservice.datasource.data.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * java 类型数据项：SJZY 为实现 IData 的类全名，按参数取数；返回 List&lt;Map&gt; 时列名转为小写
 */
public class JavaDataImpl implements IData {

	@SuppressWarnings("unchecked")
	@Override
	public Object getData(Map<String, Object> params, DataBean dataBean) {
		String className = dataBean.getSjzy();
		if (StringUtils.isBlank(className)) {
			throw new ServiceManagerException("数据项[" + dataBean.getDm() + "]未配置Java类");
		}
		Object instance;
		try {
			// The name is trimmed first, so stray spaces in the configured value are tolerated;
			// any load or construction failure is wrapped with the item code.
			instance = Class.forName(className.trim()).newInstance();
		} catch (Exception e) {
			throw new ServiceManagerException("数据项[" + dataBean.getDm() + "]的Java类无法实例化：" + className, e);
		}
		if (!(instance instanceof IData)) {
			throw new ServiceManagerException("类[" + className + "]必须实现" + IData.class.getName());
		}
		Object data = ((IData) instance).getData(params, dataBean);
		if (data instanceof List<?>) {
			return TransformUtil.toLowerCaseKeys((List<Map<String, Object>>) data);
		}
		return data;
	}
}
