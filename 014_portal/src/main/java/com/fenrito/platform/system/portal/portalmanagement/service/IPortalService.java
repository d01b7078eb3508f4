package com.fenrito.platform.system.portal.portalmanagement.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.portal.portalmanagement.exception.PortalException;

import java.util.List;
import java.util.Map;

/**
 * <b>文件名称：</b> IPortalService.java <br> <b>概要说明：</b><br> 门户服务
 * <br>
 *
 */
public interface IPortalService {
	/**
	 * 查询门户
	 * 
	 * @param param
	 * @param pageNum
	 * @param pageSize
	 * @return PageInfo, 返回分页信息，每行数据是map
	 * @throws PortalException
	 */
	PageInfo<Map<String, Object>> findPortal(Map<String, Object> param, int pageNum, int pageSize) throws PortalException;

	/**
	 * 添加门户
	 * 
	 * @param param
	 */
	int addPortal(Map<String, Object> param) throws PortalException;

	/**
	 * 更新门户
	 * 
	 * @param param
	 */
	int updatePortal(Map<String, Object> param) throws PortalException;

	/**
	 * 删除门户
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	int deletePortal(Map<String, Object> param) throws PortalException;

	/**
	 * 查询门户与模块的关系
	 * 
	 * @param param
	 * @return List
	 * @throws PortalException
	 */
	List<Map<String, Object>> findPortalAndModuleRel(Map<String, Object> param) throws PortalException;

	/**
	 * 保存门户与模块的关系
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	int savePortalAndModuleRel(Map<String, Object> param) throws PortalException;

	/**
	 * 更新门户与模块的关系
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	int updatePortalAndModuleRel(Map<String, Object> param) throws PortalException;

	/**
	 * 查询用户门户
	 * 
	 * @param param
	 * @return Map
	 * @throws PortalException
	 */
	Map<String, Object> findUserPortal(Map<String, Object> param) throws PortalException;

	/**
	 * 保存用户门户
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	int saveUserPortal(Map<String, Object> param) throws PortalException;

	/**
	 * 批量添加门户与模块的关系
	 * 
	 * @param param
	 * @return int
	 * @throws PortalException
	 */
	int addPortalAndModuleRelBatch(Map<String, Object> param) throws PortalException;
}
