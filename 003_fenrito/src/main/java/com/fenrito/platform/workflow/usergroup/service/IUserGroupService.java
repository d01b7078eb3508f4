package com.fenrito.platform.workflow.usergroup.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.workflow.usergroup.exception.UserGroupException;

import java.util.List;
import java.util.Map;

/**
 * 用户组
 */
public interface IUserGroupService {

	/**
	 * 增加用户组
	 */
	int addUserGroup(Map<String, Object> userGroup) throws UserGroupException;

	/**
	 * 更新用户组
	 */
	int updateUserGroup(Map<String, Object> userGroup) throws UserGroupException;

	/**
	 * 删除用户组
	 */
	int deleteUserGroup(List<String> ids) throws UserGroupException;

	/**
	 * 取得单个用户组
	 */
	Map<String, Object> getUserGroup(String id) throws UserGroupException;

	/**
	 * 查询用户组
	 */
	PageInfo<Map<String, Object>> findUserGroup(Map<String, Object> userGroup, int pageNum, int pageSize) throws UserGroupException;

	/**
	 * 根据用户组查询用户
	 */
	List<Map<String, Object>> findGroupUsers(Map<String, Object> userGroup) throws UserGroupException;

	/**
	 * 保存用户组与用户关系
	 */
	int saveGroupUsersRel(Map<String, Object> groupUsers) throws UserGroupException;

}
