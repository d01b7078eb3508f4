/*
 * Declares the persistence operations behind the user-group service: group insert, update, delete
 * and lookup by id, a filtered list query, and reading, adding and removing group-user links.
 * Every method takes or returns plain maps or id lists and declares UserGroupException.
 */
package com.fenrito.platform.workflow.usergroup.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.workflow.usergroup.exception.UserGroupException;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface UserGroupDAO extends BaseDAO {

	int addUserGroup(Map<String, Object> userGroup) throws UserGroupException;

	int updateUserGroup(Map<String, Object> userGroup) throws UserGroupException;

	int deleteUserGroup(List<String> ids) throws UserGroupException;

	Map<String, Object> getUserGroup(String id) throws UserGroupException;

	List<Map<String, Object>> findUserGroup(Map<String, Object> userGroup) throws UserGroupException;

	List<Map<String, Object>> findGroupUsers(Map<String, Object> userGroup) throws UserGroupException;

	/**
	 * Receives the whole request map, not one row; the service has already set BH on each addUsers
	 * entry and CJSJ and XGSJ on the map.
	 */
	int addGroupUsers(Map<String, Object> groupUsers) throws UserGroupException;

	int deleteGroupUsers(Map<String, Object> groupUsers) throws UserGroupException;
}
