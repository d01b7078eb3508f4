package com.fenrito.platform.common.component.dynaform.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * @description  动态表单查询Dao
 */
@AutoLoadDAO
public interface DynamicFormDAO extends BaseDAO{
	/**
	 * @param data 参数对象
	 * @description 动态表单插入
	 */
	public void add(Map<String, Object> data);
	
	/**
	 * @param data 参数对象
	 * @description 动态表单批量插入
	 */
	public void addBatch(Map<String, Object> data);
	
	/**
	 * @param data 参数对象
	 * @description 动态表单更新
	 */
	public void update(Map<String, Object> data);
	
	/**
	 * @param data 参数对象
	 * @description 动态表单删除
	 */
	public void delete(Map<String, Object> data);
	
	/**
	 * @param data 参数对象
	 * @description 动态表单批量删除
	 */
	public void deleteBatch(Map<String, Object> data);
	
	
	/**
	 * @param data 参数对象
	 * @description 动态表单查询
	 */
	public Map<String, Object> get(Map<String, Object> data);
	
	/**
	 * @param data 参数对象
	 * @description 动态表单列表查询
	 */
	public List<Map<String, Object>> getList(Map<String, Object> data);
}
