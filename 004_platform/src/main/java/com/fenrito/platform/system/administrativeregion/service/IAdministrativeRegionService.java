/*
 * Defines the administrative-region operations: lookups from the cache by code, by parent or by
 * child, queries by condition or name, adding, updating and deleting divisions, and checks on
 * whether a division can be set invalid or deleted. The child listing returns a PageHelper
 * PageInfo built from a page number and a page size. Most methods report failure as
 * AdministrativeRegionException. findXzqhdmByXzqh instead declares a plain Exception, so callers
 * have to catch the broader type.
 */
package com.fenrito.platform.system.administrativeregion.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.administrativeregion.exception.AdministrativeRegionException;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionVO;

import java.util.List;
import java.util.Map;

/**
 * 
 * 行政区域操作类
 * 
 */
 
public interface IAdministrativeRegionService {
	/**
	 * 从缓存中获取地域
	 * 
	 * @param code
	 */
	AdministrativeRegionVO getRegionFromCache(String code) throws AdministrativeRegionException;

	/**
	 * 根据子集代码，从缓存中获取父级地域
	 * 
	 * @param childCode
	 */
	AdministrativeRegionVO getParentRegionFromCache(String childCode) throws AdministrativeRegionException;

	/**
	 * 根据父级代码，从缓存中获取子集地域
	 * 
	 * @param fxzqh
	 */
	List<AdministrativeRegionVO> getChildRegionFromCache(String fxzqh) throws AdministrativeRegionException;

	/**
	 * 根据行政区划从缓存中获取行政区划数据
	 * 
	 * @param xzqh
	 */
	List<AdministrativeRegionVO> getRegionByXzqhFromCache(String xzqh) throws AdministrativeRegionException ;

	/**
	 * 根据条件查询行政区划
	 * 
	 * @param conditionMap
	 * @throws AdministrativeRegionException
	 */
	public List<Map<String, Object>> getAdministrativeRegionByCondition(Map<String, Object> conditionMap) throws AdministrativeRegionException;

	/**
	 * 根据名称查询行政区划代码
	 * 
	 * @param xzqhList
	 * @throws Exception
	 */
	public List<Map<String, Object>> findXzqhdmByXzqh(List<String> xzqhList) throws Exception;

	/**
	 * 查询行政地域对象
	 * 
	 * @param administrativeRegionVO
	 * @throws AdministrativeRegionException
	 */
	List<AdministrativeRegionVO> findAdministrativeRegionVO(AdministrativeRegionVO administrativeRegionVO) throws AdministrativeRegionException;
	/**
	 * Adds a division from a map of column values and returns an int count; callers get failures
	 * as AdministrativeRegionException.
	 */
	int addAdministDivision(Map<String, Object> conditionMap)  throws AdministrativeRegionException;
	/**
	 * Updates a division described by the map, which must identify the row to change.
	 */
	int updateAdministDivision(Map<String, Object> conditionMap)  throws AdministrativeRegionException;
	/**
	 * Deletes the division chosen by the map; isCanDel is the call that reports beforehand whether
	 * deletion is allowed.
	 */
	int delAdministDivision(Map<String, Object> conditionMap)  throws AdministrativeRegionException;
	/**
	 * Returns every region as an AdministrativeRegionVO, with no filter or paging.
	 */
	List<AdministrativeRegionVO> findAll()  throws AdministrativeRegionException;
	/**
	 * Finds divisions by name from the condition map and returns them as column-name maps.
	 */
	List<Map<String, Object>> getAdministDivisionByName(Map<String, Object> condition) throws AdministrativeRegionException;
	/**
	 * 根据条件查询行政区划信息是否子集状态为合格否为失效<br/>
	 * 
	 * @param XZQHDM
	 * @throws AdministrativeRegionException
	 */
	int isCanSetInvalid(String XZQHDM) throws AdministrativeRegionException;
	
	/**
	 * 查询行政区划信息字典表列表<br/>
	 * 
	 * @param condition,pageNum,pageSize
	 * @throws AdministrativeRegionException
	 */
	PageInfo<Map<String, Object>> getChildListByFmd(Map<String, Object> condition,Integer pageNum,Integer pageSize)throws AdministrativeRegionException;
	/**
	 * 根据代码查询行政区划信息<br/>
	 * 
	 * @param XZQHDM
	 * @throws AdministrativeRegionException
	 */
	Map<String, Object> getAdministDivisionByDm(String XZQHDM) throws AdministrativeRegionException;
	
	/**
	 * 判断是否可以删除<br/>
	 * 
	 * @param params
	 * @throws AdministrativeRegionException
	 */
	Map<String, Object> isCanDel(Map<String, Object> params)throws AdministrativeRegionException;
	
	
	
}
