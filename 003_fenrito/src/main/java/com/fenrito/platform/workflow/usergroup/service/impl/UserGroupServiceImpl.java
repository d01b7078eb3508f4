/*
 * Implements the user-group service on UserGroupDAO, adding generated ids, timestamps and paging
 * before each DAO call. Each method catches failures, logs them with LoggerUtil and throws a new
 * UserGroupException that carries the input, except getUserGroup, which rethrows the caught
 * exception unchanged. Inputs are mutated in place, so callers see the added keys.
 * saveGroupUsersRel handles insertion and removal of group-user links in one call and sums the DAO
 * counts.
 */
package com.fenrito.platform.workflow.usergroup.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.usergroup.dao.UserGroupDAO;
import com.fenrito.platform.workflow.usergroup.exception.UserGroupException;
import com.fenrito.platform.workflow.usergroup.service.IUserGroupService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserGroupServiceImpl extends BaseService implements IUserGroupService {

	@Autowired
	private UserGroupDAO dao;

	@Override
	public int addUserGroup(Map<String, Object> userGroup) throws UserGroupException {
		int resultFlag = 0;

		try {
			// BH is replaced with a fresh Toolkit.getID() before createBaseInfo and the insert, so
			// any client-sent BH is discarded.
			userGroup.put("BH", Toolkit.getID());
			createBaseInfo(userGroup);

			resultFlag = dao.addUserGroup(userGroup);
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "增加用户组失败:" + userGroup, ex);
			throw new UserGroupException("增加用户组失败:" + userGroup, ex);
		}

		return resultFlag;
	}

	@Override
	public int updateUserGroup(Map<String, Object> userGroup) throws UserGroupException {
		int resultFlag = 0;

		try {
			// Only XGSJ is stamped here; the modifier id XGR comes from the controller.
			userGroup.put("XGSJ", new Date());

			resultFlag = dao.updateUserGroup(userGroup);
		} catch (UserGroupException ex) {
			LoggerUtil.error(getClass(), "更新用户组失败:" + userGroup, ex);
			throw new UserGroupException("更新用户组失败:" + userGroup, ex);
		}

		return resultFlag;
	}

	@Override
	public int deleteUserGroup(List<String> ids) throws UserGroupException {
		int resultFlag = 0;

		try {
			resultFlag = dao.deleteUserGroup(ids);
		} catch (UserGroupException ex) {
			LoggerUtil.error(getClass(), "删除用户组失败:" + ids, ex);
			throw new UserGroupException("删除用户组失败:" + ids, ex);
		}

		return resultFlag;
	}

	@Override
	public Map<String, Object> getUserGroup(String id) throws UserGroupException {
		Map<String, Object> userGroupData = null;

		try {
			userGroupData = dao.getUserGroup(id);
		} catch (UserGroupException ex) {
			LoggerUtil.error(getClass(), "读取用户组信息失败", ex);
			// Rethrown as is, with no extra wrapping or message.
			throw ex;
		}

		return userGroupData;
	}

	@Override
	public PageInfo<Map<String, Object>> findUserGroup(Map<String, Object> userGroup, int pageNum, int pageSize) throws UserGroupException {
		try {
			// fillLike runs on YHZMC before the query reads the map.
			SQLUtils.fillLike(userGroup, "YHZMC");

			// PageHelper.startPage applies to the next query on this thread, so it must stay
			// directly before dao.findUserGroup; with pageNum 2 and pageSize 10 the query returns
			// rows 11 to 20.
			PageHelper.startPage(pageNum, pageSize);
			List<Map<String, Object>> lstUserGroup = dao.findUserGroup(userGroup);
			return new PlatformPageInfo<Map<String, Object>>(lstUserGroup);
		} catch (UserGroupException ex) {
			LoggerUtil.error(getClass(), "查询用户组信息失败:" + userGroup, ex);
			throw new UserGroupException("查询用户组信息失败:" + userGroup, ex);
		}
	}

	@Override
	public List<Map<String, Object>> findGroupUsers(Map<String, Object> userGroup) throws UserGroupException {
		try {
			return dao.findGroupUsers(userGroup);
		} catch (UserGroupException ex) {
			LoggerUtil.error(getClass(), "查询用户组的用户信息失败:" + userGroup, ex);
			throw new UserGroupException("查询用户组的用户信息失败:" + userGroup, ex);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public int saveGroupUsersRel(Map<String, Object> groupUsers) throws UserGroupException {
		try {
			int count = 0;

			/*
			 * 处理增加用户
			 */
			List<Map<String, Object>> addUsers = (List<Map<String, Object>>) groupUsers.get("addUsers");
			if (CollectionUtils.isNotEmpty(addUsers)) {
				// Each addUsers entry gets its own BH, then a single addGroupUsers call receives
				// the whole map.
				for (Map<String, Object> user : addUsers) {
					user.put("BH", Toolkit.getID());
				}

				// One Date instance is used for both CJSJ and XGSJ, so the two timestamps are
				// equal.
				Date nowDate = new Date();
				groupUsers.put("CJSJ", nowDate);
				groupUsers.put("XGSJ", nowDate);

				count += dao.addGroupUsers(groupUsers);
			}

			/*
			 * 处理删除用户
			 */
			List<String> delUsers = (List<String>) groupUsers.get("delUsers");
			// Deletion runs after insertion and is skipped on a null or empty delUsers; if the DAO
			// reports 3 inserted and 2 deleted, the method returns 5.
			if (CollectionUtils.isNotEmpty(delUsers)) {
				count += dao.deleteGroupUsers(groupUsers);
			}

			return count;
		} catch (UserGroupException ex) {
			LoggerUtil.error(getClass(), "保存用户组与用户关系失败:" + groupUsers, ex);
			throw new UserGroupException("保存用户组与用户关系失败:" + groupUsers, ex);
		}
	}
}
