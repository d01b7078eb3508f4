/*
 * Declares the data-access methods for the administrative-region table as a BaseDAO marked
 * @AutoLoadDAO. Queries return rows either as lists of column-name maps or as
 * AdministrativeRegionVO objects, and the add, update, delete and validity methods return an int.
 * Many methods take one Map of conditions, so its keys must match the names the mapped statements
 * read.
 */
package com.fenrito.platform.system.administrativeregion.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <pre>
 * Title:AdministrativeRegionDAO  行政区划表
 * </pre>
 */
 
@AutoLoadDAO
public interface AdministrativeRegionDAO extends BaseDAO {
	/**
	 * 根据条件查询行政区划
	 * 
	 * @param conditionMap
	 */
	List<Map<String, Object>> getAdministrativeRegionByCondition(
			Map<String, Object> conditionMap);

	/**
	 * 根据名称查询行政区划代码
	 * 
	 * @param xzqh
	 */
	List<Map<String, Object>> findXzqhdmByOneXzqh(String xzqh);

	List<Map<String, Object>> findXzqhdmByTwoXzqh(@Param("fxzqh") String fxzqh,
			@Param("xzqh") String xzqh);

	List<Map<String, Object>> findXzqhdmByThreeXzqh(
			@Param("ffxzqh") String ffxzqh, @Param("fxzqh") String fxzqh,
			@Param("xzqh") String xzqh);

	/**
	 * 查询行政地域对象
	 * 
	 * @param administrativeRegionVO
	 */
	List<AdministrativeRegionVO> findAdministrativeRegionVO(
			AdministrativeRegionVO administrativeRegionVO);

	/**
	 * Inserts a division from the column values in the map and returns the int produced by the
	 * mapped statement.
	 */
	int addAdministDivision(Map<String, Object> conditionMap);

	/**
	 * Updates a division from the map, which has to carry the keys its statement uses to pick the
	 * row.
	 */
	int updateAdministDivision(Map<String, Object> conditionMap);

	/**
	 * Deletes a division by the conditions in the map and returns the int produced by the mapped
	 * statement.
	 */
	int delAdministDivision(Map<String, Object> conditionMap);

	/**
	 * Returns matching divisions as column-name maps rather than VO objects.
	 */
	List<Map<String, Object>> findAdministDivision(
			Map<String, Object> conditionMap);

	/**
	 * Takes no conditions and returns every row as an AdministrativeRegionVO.
	 */
	List<AdministrativeRegionVO> findAll();
	/**
	 * 根据名称查询行政区划信息<br/>
	 * 
	 * @param condition
	 */
	List<Map<String, Object>> getAdministDivisionByName(Map<String, Object> condition);
	/**
	 * 根据条件查询行政区划信息是否子集状态为合格否为失效<br/>
	 * 
	 * @param XZQHDM
	 */
	int isCanSetInvalid(@Param("XZQHDM")String XZQHDM);
	
	/**
	 * 根据条件查询行政区划信息字典表列表信息<br/>
	 * 
	 * @param condition
	 */
	List<Map<String, Object>> getChildListByFmd(Map<String, Object> condition);
	/**
	 * 根据代码查询行政区划信息<br/>
	 * 
	 * @param XZQHDM
	 */
	Map<String, Object> getAdministDivisionByDm(@Param("XZQHDM")String XZQHDM);
	
	/**
	 * 查询行政区划信息字典表excel<br/>
	 */
	List<Map<String, Object>> findAllForExcel();
	
	
	
	
}
