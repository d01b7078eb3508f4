package com.fenrito.platform.freeflow.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.freeflow.exception.FreeflowException;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

@AutoLoadDAO
public interface FreeflowConfigDAO extends BaseDAO {

	List<java.util.Map<String, Object>> queryFreeflows(java.util.Map<String, Object> params)
			throws FreeflowException;

	Map<String, Object> queryFreeflowByLcbh(String lcbh) throws FreeflowException;

	/**
	 * 删除请求人员列表
	 * 
	 * @param map
	 * @return
	 */
	int deleteQdrdy(Map<String, Object> map) throws FreeflowException;

	/**
	 * 删除承办人员列表
	 * 
	 * @param lcbh
	 * @return
	 */
	int deleteClrdy(String lcbh) throws FreeflowException;

	/**
	 * 删除征文审批字典
	 */
	int deleteDzdy(String lcbh) throws FreeflowException;

	/**
	 * 删除附件定义
	 * 
	 * @param lcbh
	 * @return
	 */
	int deleteFjdy(String lcbh) throws FreeflowException;

	/**
	 * 删除流程模板定义
	 * 
	 * @param id
	 * @return
	 */
	int deleteLcbldy(String id) throws FreeflowException;

	/**
	 * 删除额外业务对应
	 * 
	 * @param id
	 * @return
	 */
	int deleteYwzdgx(String id) throws FreeflowException;

	/**
	 * 删除流程定义
	 * 
	 * @param lcbh
	 * @return
	 */
	int deleteLcdy(String lcbh) throws FreeflowException;

	/**
	 * 查询所有的子系统信息
	 * 
	 * @return
	 * @throws FreeflowException
	 */
	public List<Map<String, Object>> queryAllSsxt() throws FreeflowException;

	/**
	 * 新增流程定义信息
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int addFreeflowLcdy(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 修改流程定义信息
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int updateFreeflowLcdy(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 获取流程请求人信息
	 * 
	 * @param lcbh
	 * @return
	 */
	public List<Map<String, Object>> queryLcQdrInfo(String lcbh) throws FreeflowException;

	/**
	 * 根据流程模板ID获取当前流程权限范围的角色列表
	 * 
	 * @param lcbh
	 * @return
	 */
	public List<Map<String, Object>> queryFreeflowRoleYh(String lcbh) throws FreeflowException;

	/**
	 * 添加流程请求人
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int addFreeflowRoleYh(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 删除流程请求人
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int deleteFreeflowRoleYh(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 根据多条件查询流程模板请求范围角色定义
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeflowRoles(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 新增流程请求人角色
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int addFreeflowRole(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 更新流程请求人角色
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int updateFreeflowRole(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 删除流程请求人角色
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int deleteFreeflowRole(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 新增流程请求人员
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int addQdrdy(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 获取流程承办人信息
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryLcClrInfo(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 新增流程承办人
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int addFreeflowClr(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 更新流程承办人
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int updateFreeflowClr(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 删除流程承办人
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int deleteFreeflowClr(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 添加流程节点信息
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int addFreeflowJb(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 更新流程节点信息
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int updateFreeflowJb(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 删除流程节点信息
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public int deleteFreeflowJb(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 查询流程的意见类型
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeFlowYjlx(Map<String, Object> parameter);

	/**
	 * 添加意见类型定义
	 * 
	 * @param parameter
	 * @return
	 */
	public int addFreeflowYjlx(Map<String, Object> parameter);

	/**
	 * 修改意见类型定义
	 * 
	 * @param parameter
	 * @return
	 */
	public int updateFreeflowYjlx(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 删除意见类型定义
	 * 
	 * @param parameter
	 * @return
	 */
	public int deleteFreeflowYjlx(Map<String, Object> parameter);

	/**
	 * 查询签章定义信息
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeFlowQzdy(Map<String, Object> parameter);

	/**
	 * 添加签章定义信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int addFreeflowQzdy(Map<String, Object> parameter);

	/**
	 * 修改签章定义信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int updateFreeflowQzdy(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 删除签章定义信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int deleteFreeflowQzdy(Map<String, Object> parameter);

	/**
	 * 查询电子信息定义
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeFlowDzxx(Map<String, Object> parameter);

	/**
	 * 添加电子信息定义
	 * 
	 * @param parameter
	 * @return
	 */
	public int addFreeflowDzxx(Map<String, Object> parameter);

	/**
	 * 修改电子信息定义
	 * 
	 * @param parameter
	 * @return
	 */
	public int updateFreeflowDzxx(Map<String, Object> parameter);

	/**
	 * 删除电子信息定义
	 * 
	 * @param parameter
	 * @return
	 */
	public int deleteFreeflowDzxx(Map<String, Object> parameter);

	/**
	 * 获取流程附件信息
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeFlowFjxx(Map<String, Object> parameter);

	/**
	 * 添加附件定义信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int addFreeflowFjxx(Map<String, Object> parameter);

	/**
	 * 修改附件定义信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int updateFreeflowFjxx(Map<String, Object> parameter);

	/**
	 * 删除附件定义信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int deleteFreeflowFjxx(Map<String, Object> parameter);

	/**
	 * 自定义开发按钮配置
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeFlowBlxx(Map<String, Object> parameter);

	/**
	 * 添加按钮配置信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int addFreeflowBlxx(Map<String, Object> parameter);

	/**
	 * 修改按钮配置信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int updateFreeflowBlxx(Map<String, Object> parameter);

	/**
	 * 删除按钮配置信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int deleteFreeflowBlxx(Map<String, Object> parameter);

	/**
	 * 查询业务字段信息
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeFlowYwzdxx(Map<String, Object> parameter);

	/**
	 * 添加业务字段信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int addFreeflowYwzdxx(Map<String, Object> parameter);

	/**
	 * 修改业务字段的信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int updateFreeflowYwzdxx(Map<String, Object> parameter);

	/**
	 * 删除业务字段的信息
	 * 
	 * @param parameter
	 * @return
	 */
	public int deleteFreeflowYwzdxx(Map<String, Object> parameter);

	/**
	 * 查询流程流转依赖关系
	 * 
	 * @param parameter
	 * @return
	 */
	public List<Map<String, Object>> queryFreeflowLczd(Map<String, Object> parameter);

	/**
	 * 查询流程实例信息
	 * 
	 * @param parameter
	 * @return
	 * @throws FreeflowException
	 */
	public List<Map<String, Object>> queryFreeflowInstance(Map<String, Object> parameter) throws FreeflowException;

	/**
	 * 查询所有流程类别
	 * 
	 * @param sourceId
	 * @return
	 * @throws FreeflowException
	 */
	public List<Map<String, Object>> queryFreeflowTypes(String sourceId) throws FreeflowException;

	/**
	 * 查询用户所在群组信息
	 * 
	 * @param params
	 * @return
	 */
	public List<Map<String, Object>> queryUserGroups(Map<String, Object> params) throws FreeflowException;

	/**
	 * 查询群用户下用户
	 * 
	 * @param groupId
	 * @return
	 */
	public List<Map<String, Object>> queryUsersInGroup(String groupId) throws FreeflowException;

	/**
	 * 根据用户ID删除角色
	 * 
	 * @param userId
	 * @param roleId
	 * @return
	 * @throws FreeflowException
	 */
	public int deleteFreeflowRoleByUserId(@Param("userId") String userId, @Param("roleId") String roleId)
			throws FreeflowException;

	/**
	 * 根据用户ID查询角色
	 * 
	 * @param userId
	 * @return
	 * @throws FreeflowException
	 */
	public List<Map<String, Object>> queryFreeflowRoleByUserId(String userId) throws FreeflowException;

}
