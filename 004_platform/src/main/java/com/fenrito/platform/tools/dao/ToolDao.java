/*
 * Declares the uniqueness query: it takes the TABLENAME, COLUMNNAME and VALUE map and returns one
 * row whose NUM entry the service reads as a count.
 */
package com.fenrito.platform.tools.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.annotation.MuitlDataSource;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.Map;

@MuitlDataSource
@AutoLoadDAO
public interface ToolDao extends BaseDAO {

	/**
	 * 根据指定列检查该值在表中是否唯一
	 *
	 * @param tableInfo
	 *            TABLENAME : 表名 COLUMNNAME : 列名 VALUE : 列值
	 */
	public Map<String, Object> checkIsUnique(Map<String, Object> tableInfo);


}
