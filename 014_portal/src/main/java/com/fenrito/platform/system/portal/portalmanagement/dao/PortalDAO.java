package com.fenrito.platform.system.portal.portalmanagement.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * <b>文件名称：</b> PortalDAO.java <br>
 *
 */
@AutoLoadDAO
public interface PortalDAO extends BaseDAO {
	/**
	 * 查询门户
	 * @param param
	 * @return List
	 */
	List<Map<String, Object>> findPortal(Map<String, Object> param);

	/**
	 * 添加门户
	 * @param param
	 */
	int addPortal(Map<String, Object> param);
	
	/**
	 * 更新门户
	 * @param param
	 */
	int updatePortal(Map<String, Object> param);
	
	/**
	 * 删除门户
	 * @param param
	 */
	int deletePortal(Map<String, Object> param);
	
	/**
	 * 查询门户与模块的关系
	 * @param param
	 * @return List
	 */
	List<Map<String, Object>> findPortalAndModuleRel(Map<String, Object> param);
	
	/**
	 * 删除门户与模块的关系
	 * @param param
	 * @return int
	 */
	int delPortalAndModuleRel(Map<String, Object> param);
	
	/**
	 * 批量添加门户与模块的关系
	 * @param param
	 * @return int
	 */
	int addPortalAndModuleRelBatch(Map<String, Object> param);
	
	/**
	 * 更新门户与模块的关系
	 * @param param
	 * @return int
	 */
	int updatePortalAndModuleRel(Map<String, Object> param);
	
	/**
	 * 查询用户门户
	 * @param param
	 * @return List
	 */
	List<Map<String, Object>> findUserPortal(Map<String, Object> param);
	
	/**
	 * 查询用户门户下的模块
	 * @param param
	 * @return List
	 */
	List<Map<String, Object>> findUserPortalModule(Map<String, Object> param);
}
