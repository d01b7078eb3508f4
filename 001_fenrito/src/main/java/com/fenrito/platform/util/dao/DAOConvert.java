package com.fenrito.platform.util.dao;

import java.util.Map;

/**
 * JDBC转换器接口
 */
public interface DAOConvert<T> {
	/**
	 * 转换对象为Map
	 * @param bean 待转换的对象
	 * @return 转换后的Map
	 */
	public Map<String, Object> convert(T bean);
}
