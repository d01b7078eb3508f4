package com.fenrito.platform.system.grid.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.Map;

/**
 * Grid configuration DAO; every method takes the same parameter map, which carries YHID set by the
 * controller.
 */
@AutoLoadDAO
public interface GridDAO extends BaseDAO{
	/**
	 * 查询用户Grid列表配置
	 * @Title: findUserGrid 
	 * @param gridMap
	 * @return
	 */
	public Map<String, Object> findUserGrid(Map<String, Object> gridMap);
	
	/**
	 * 查询默认Grid列表配置
	 * @Title: findDefaultGrid 
	 * @param gridMap
	 * @return
	 */
	public Map<String, Object> findDefaultGrid(Map<String, Object> gridMap);
	
	/**
	 * 添加Grid表格配置
	 * @Title: addGrid 
	 * @param gridMap
	 * @return
	 */
	public int addGrid(Map<String, Object> gridMap);
	
	/**
	 * 更新Grid表格配置
	 * @Title: updateGrid 
	 * @param gridMap
	 * @return
	 */
	public int updateGrid(Map<String, Object> gridMap);
}
