/*
 * Base class for report DAOs with two date helpers. convertUtilDate rewrites query rows in place,
 * turning java.sql date, time and timestamp values into plain java.util.Date with the same
 * millisecond value. convertDate turns a Date into a Timestamp for binding, keeping null as null.
 */
package com.fenrito.platform.wordreport.common.bean;

import java.util.List;
import java.util.Map;

/**
 * 报表组件DAO基类：查询结果中的 java.sql 日期类型转为 java.util.Date，参数中的日期转为 java.sql.Timestamp
 */
public class BaseDAO {

	/**
	 * 把每行中 java.sql.Date/Time/Timestamp 的值替换为同一时刻的 java.util.Date
	 */
	protected void convertUtilDate(List<Map<String, Object>> datas) {
		if (null == datas) {
			return;
		}
		for (Map<String, Object> data : datas) {
			if (null == data) {
				continue;
			}
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof java.sql.Timestamp || value instanceof java.sql.Date
						|| value instanceof java.sql.Time) {
					// entry.setValue changes only the value, not the map's structure, so it is
					// allowed during the iteration.
					entry.setValue(new java.util.Date(((java.util.Date) value).getTime()));
				}
			}
		}
	}

	/**
	 * 日期转为可绑定到SQL参数的 java.sql.Timestamp，null 返回 null
	 */
	protected java.sql.Timestamp convertDate(java.util.Date date) {
		return null == date ? null : new java.sql.Timestamp(date.getTime());
	}
}
