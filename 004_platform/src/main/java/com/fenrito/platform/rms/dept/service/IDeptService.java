package com.fenrito.platform.rms.dept.service;

import com.fenrito.platform.rms.dept.exception.DeptException;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 部门服务类
 * </p>
 * 
 */
public interface IDeptService {
	/**
	 * 获取全部部门
	 * 
	 */
	List<Map<String, Object>> getAllDept() throws DeptException;

	/**
	 * 获取非根部门
	 * 
	 */
	List<Map<String, Object>> findNonrootDept() throws DeptException;

	/**
	 * 添加部门
	 * 
	 */
	Map<String, Object> addDept(Map<String, Object> param) throws DeptException;

	/**
	 * 修改部门
	 * 
	 */
	int updateDept(Map<String, Object> params) throws DeptException;

	/**
	 * 判断部门是否可以删除
	 * 
	 */
	Map<String, Object> isDelete(String xh) throws DeptException;

	/**
	 * 删除部门
	 */
	int deleteDept(String xh) throws DeptException;

	/**
	 * 查询部门
	 * @param params
	 *            {xh}
	 */
	List<Map<String, Object>> findDept(Map<String, Object> params) throws DeptException;

	/**
	 * 通过部门序号查找部门信息
	 * 
	 * @param xh
	 *            部门序号
	 * @return 部门信息
	 * @throws DeptException
	 */
	Map<String, Object> getDeptByXh(String xh) throws DeptException;

	/**
	 * 根据部门代号编码获取部门信息
	 * 
	 * @param deptCode
	 *            部门代号
	 * @return 部门信息
	 * @throws DeptException
	 */
	Map<String, Object> getDeptByCode(String deptCode) throws DeptException;

	/**
	 * 根据部门名称获取部门信息
	 * 
	 * @param params
	 *            查询参数
	 * @return 部门信息列表
	 * @throws DeptException
	 */
	List<Map<String, Object>> getDeptByName(Map<String, Object> params) throws DeptException;

	/**
	 * 批量添加部门
	 * 
	 * @throws DeptException
	 */
	int addDeptList(List<Map<String, Object>> paramList) throws DeptException;

	/**
	 * 判断是否可以设置为无效
	 * 
	 * @param xh
	 *            部门序号
	 * @throws DeptException
	 */
	int isCanSetInvalid(String xh) throws DeptException;

}
