package com.fenrito.platform.rms.user.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.rms.user.exception.UserException;

import java.util.List;
import java.util.Map;

/**
 * 用户管理Service
 */
public interface IUserService {

	//查询所有用户
	List<Map<String, Object>> getAllUser() throws UserException;

	/**
	 * 根据参数查找用户信息
	 * @param params 查询参数
	 * @return List<Map<String, Object>>
	 * @throws UserException
	 */
	List<Map<String, Object>> findUser(Map<String,Object> params) throws UserException;
	/**
	 * 按ID查找用户
	 * @param id 用户ID
	 * @return Map<String, Object>
	 * @throws UserException
	 */
	Map<String, Object> findUserById(String id) throws UserException;
	
	/**
	 * 按ID批量查找用户的名称
	 * @param params 查询参数
	 * @return List<Map<String, Object>>
	 * @throws UserException
	 */
	List<Map<String, Object>> findUserNameByIds(Map<String,Object> params) throws UserException;
	
	/**
	 * 分页查询用户
	 * @param pageNum
	 * @param pageSize
	 * @return
	 * @throws UserException
	 */
	PageInfo<Map<String, Object>> getAllUser(int pageNum, int pageSize, Map<String,Object> params) throws UserException;

	/**
	 * 组织机构与部门编号是否唯一
	 * @param params
	 * @return Map
	 * @throws UserException
	 */
	Map<String, Object> orgDeptIsUnique(Map<String,Object> params) throws UserException;

	/**
	 *新增用户
	 * @param params 用户信息
	 * @return int
	 * @throws UserException
	 */
	int addUser(Map<String,Object> params) throws UserException;
    /**
     * 批量添加用户
     * @param params
     * @return int
     * @throws UserException
     */
  int addUserList(List<Map<String, Object>> params) throws UserException;
	//删除用户
	int deleteUser(String id) throws UserException;

	/**
	 * 更新用户
	 * @param params 用户信息
	 * @return int
	 * @throws UserException
	 */
	int updateUser(Map<String,Object> params) throws UserException;

	//按部门编号获得用户
	List<Map<String, Object>> getUserByDeptXh(String deptXh) throws UserException;

	//按名称搜索用户
	List<Map<String, Object>> searchUserByName(Map<String, Object> params) throws UserException;

	/**
	 * 查询该用户菜单
	 * @param userId 用户ID
	 * @return List<Map<String, Object>>
	 * @throws UserException
	 */
	List<Map<String, Object>> findUserMenu(String userId) throws UserException;
	//重新加载用户菜单
	List<Map<String, Object>> reloadUserMenu(String userId) throws UserException;
	//从数据库获取用户菜单数据
	List<Map<String, Object>> findUserMenu4DB(String userId) throws UserException;

	//查询用户按钮
	List<Map<String, Object>> findUserButton(String userId) throws UserException;
	//重新加载用户按钮
	List<Map<String, Object>> reloadUserButton(String userId) throws UserException;
	//从数据库获取用户按钮数据
	List<Map<String, Object>> findUserButton4DB(String userId) throws UserException;
	//重新加载用户菜单和按钮
	void reloadUserMenuAndButton(String userId) throws UserException;

	//查询用户角色
	List<Map<String, Object>> findUserRole(String userId) throws UserException;

	//查找用户登录信息
	List<Map<String, Object>> findLoginInfo(Map<String,Object> params) throws UserException;
	//查询最新登录的信息
	Map<String, Object> getLatestLoginInfo(Map<String,Object> params) throws UserException;
	//添加登录信息
	int addLoginInfo(Map<String, Object> params) throws UserException;

	/*----------------代办事务---------------*/
	//按XH查找代办信息
	Map<String, Object> getUserEntrustmentByXH(String xh) throws UserException;
	//查询代办信息
	List<Map<String, Object>> findUserEntrustment(Map<String,Object> params) throws UserException;
	//分页查询代办信息
	PageInfo<Map<String,Object>> findUserEntrustmentPaging(Map<String,Object> params,int page, int size) throws UserException;
	//新增代办信息
	int addUserEntrustment(Map<String, Object> params) throws UserException;
	//更新代办信息
	int updateUserEntrustment(Map<String, Object> params) throws UserException;
	//删除代办信息
	int deleteUserEntrustment(String yhid) throws UserException;
	/**
	 * This takes a parameter map, not a single user id. Which keys narrow the delete depends on
	 * the implementation and its mapping.
	 */
	int delLoginInfo(Map<String, Object> params) throws UserException;

	/**
	 * This method and the permission lookups below declare no UserException. Their failures reach
	 * callers only as unchecked exceptions.
	 */
	List<Map<String, Object>> findDeptAndUser(Map<String, Object> cgrg);
	//通过系统账号来更新
	int updateUserByXTZH(Map<String, Object> params) throws UserException;
	//查看权限
	List<Map<String, Object>> findUserRoleMenu(Map<String, Object> params);

	/**
	 * Button lookups are split by source: role, department role, role within department, and
	 * unfiltered. Each one has a DAO method with the same name and parameter type.
	 */
	List<Map<String, Object>> findRoleBtn(Map<String, Object> params);

	List<Map<String, Object>> findDeptRoleBtn(Map<String, Object> params);

	List<Map<String, Object>> findRoleDeptRoleBtn(Map<String, Object> params);

	List<Map<String, Object>> findBtn(Map<String, Object> params);

	/**
	 * UserDAO also declares findDeptMenu, which has no counterpart in this interface.
	 */
	List<Map<String, Object>> findRoleDeptRoleMenu(Map<String, Object> params);

}
