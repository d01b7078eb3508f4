package com.fenrito.platform.common.component.dynaform.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * @description  数据库接口
 */
@AutoLoadDAO
public interface DatabaseDAO extends BaseDAO{
	/**
	 * @description 获取表的字段信息
	 * @param data
	 */
	public List<Map<String,String>> getTableColumns(Map<String, Object> data);
	/**
	 * @description 获取表的主键
	 * @param data
	 */
	public List<Map<String,String>> getTablePrimaryKey(Map<String, Object> data);
}
