package com.fenrito.platform.file.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.file.exception.BigClassifyException;

import java.util.List;
import java.util.Map;

/**
 * Type definitions as maps keyed by column name. No method takes a page number or size argument,
 * so the param map carries only filters.
 */
@AutoLoadDAO
public interface BigClassifyDAO extends BaseDAO {
	/**
	 * 分页查询大类型定义
	 * @param param 查询参数
	 * @return List<Map<String, Object>>
	 * @throws BigClassifyException
	 */
    List<Map<String, Object>> queryBigClassifys(Map<String, Object> param) throws BigClassifyException;
    
	/**
	 * 获取大类型型定义
	 * @param param 查询参数
	 * @return Map<String, Object>
	 * @throws BigClassifyException
	 */
    Map<String, Object> getBigClassify(Map<String, Object> param) throws BigClassifyException;
    
    /**
	 * 保存大类型定义
	 * @param param 保存参数
	 * @return int
	 * @throws BigClassifyException
	 */
    int addBigClassify(Map<String, Object> param) throws BigClassifyException;
    
    /**
	 * 修改大类型定义
	 * @param param 保存参数
	 * @return int
	 * @throws BigClassifyException
	 */
    int updateBigClassify(Map<String, Object> param) throws BigClassifyException;
	 
	/**
	 * 删除大类型定义
	 * @param param 删除参数
	 * @return int
	 * @throws BigClassifyException
	 */
    int deleteBigClassify(Map<String, Object> param) throws BigClassifyException;
}
