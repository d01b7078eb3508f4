/*
 * Gives JDBC DAOs a step that rewrites java.sql date values in query rows, in place, as plain
 * java.util.Date objects.
 */
package com.fenrito.platform.datamonitor.common.bean;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * JDBC数据访问基类：把查询结果中的java.sql日期类型(Date、Time、Timestamp)转换为java.util.Date
 */
public abstract class BaseDAO {

	/**
	 * 转换结果集中的日期值，原地修改每行数据
	 * 
	 * @param list 查询结果
	 */
	protected void convertUtilDate(List<Map<String, Object>> list) {
		if (null == list) {
			return;
		}
		for (Map<String, Object> row : list) {
			for (Map.Entry<String, Object> entry : row.entrySet()) {
				Object value = entry.getValue();
				// The class check leaves plain java.util.Date values and nulls alone. A Timestamp
				// keeps only its milliseconds, so any finer nanos are lost.
				if (value instanceof Date && value.getClass() != Date.class) {
					entry.setValue(new Date(((Date) value).getTime()));
				}
			}
		}
	}
}
