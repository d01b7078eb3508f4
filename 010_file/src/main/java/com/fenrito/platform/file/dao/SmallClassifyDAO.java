package com.fenrito.platform.file.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.file.exception.SmallClassifyException;

import java.util.List;
import java.util.Map;

/**
 * Sub-type definitions keyed by column name. The controller treats a service count of -1 on save
 * as a duplicate code.
 */
@AutoLoadDAO
public interface SmallClassifyDAO extends BaseDAO {
	/**
	 * 分页查询子类型定义
	 * @param param 查询参数
	 * @return List<Map<String, Object>>
	 * @throws SmallClassifyException
	 */
    List<Map<String, Object>> querySmallClassifys(Map<String, Object> param) throws SmallClassifyException;
    
	/**
	 * 获取子类型定义
	 * @param param 查询参数
	 * @return Map<String, Object>
	 * @throws SmallClassifyException
	 */
    Map<String, Object> getSmallClassify(Map<String, Object> param) throws SmallClassifyException;
    
    /**
	 * 保存子类型定义
	 * @param param 保存参数
	 * @return int
	 * @throws SmallClassifyException
	 */
    int addSmallClassify(Map<String, Object> param) throws SmallClassifyException;
    
    /**
	 * 修改子类型定义
	 * @param param 保存参数
	 * @return int
	 * @throws SmallClassifyException
	 */
    int updateSmallClassify(Map<String, Object> param) throws SmallClassifyException;
	 
	/**
	 * 删除子类型定义
	 * @param param 删除参数
	 * @return int
	 * @throws SmallClassifyException
	 */
    int deleteSmallClassify(Map<String, Object> param) throws SmallClassifyException;

}
