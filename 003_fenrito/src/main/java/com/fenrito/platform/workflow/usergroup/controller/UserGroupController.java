/*
 * Exposes user-group management over HTTP. Each handler takes a JSON body as a Map, passes it to
 * IUserGroupService and returns the result as JSON, except userGroupMain, which returns a view
 * name. The add, update, delete and save-relations handlers first check the body with validToken
 * and return getFailMap() on failure without calling the service. The two query handlers skip that
 * check. Update and save write the current user's id into the map before delegating.
 */
package com.fenrito.platform.workflow.usergroup.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.workflow.usergroup.service.IUserGroupService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户组管理controller
 */
@Controller
@RequestMapping(value = "/platform/workflow/usergroup/usergroupcontroller")
public class UserGroupController extends BaseController {

	@Autowired
	private IUserGroupService userGroupService;

	/**
	 * 跳转到用户组管理界面
	 */
	@RequestMapping(value = "/usergroupmain")
	public String userGroupMain() {
		// setToken is called before the view name is returned; the write handlers below reject
		// bodies that fail validToken.
		this.setToken();
		return "platform/workflow/usergroup/usergroupmain";
	}

	/**
	 * 增加用户组信息
	 */
	@RequestMapping(value = "/addusergroup")
	@ResponseBody
	public Map<String, Object> addUserGroup(@RequestBody Map<String, Object> userGroup) throws Exception {
		if (!validToken(userGroup)) {
			return getFailMap();
		}
		// The same map object goes to getResultMap after the service has filled it in place with
		// BH and the base info, so those added keys are visible there.
		return getResultMap(userGroupService.addUserGroup(userGroup), userGroup);
	}

	/**
	 * 修改用户组信息
	 */
	@RequestMapping(value = "/updateusergroup")
	@ResponseBody
	public Map<String, Object> updateUserGroup(@RequestBody Map<String, Object> userGroup) throws Exception {
		if (!validToken(userGroup)) {
			return getFailMap();
		}
		// XGR is overwritten from the session user, so a client-sent value is not used; the
		// service then adds XGSJ.
		userGroup.put("XGR", this.getCurrUser().getYhid());
		return getResultMap(userGroupService.updateUserGroup(userGroup));
	}

	/**
	 * 删除用户组
	 */
	@RequestMapping(value = "/deleteusergroup")
	@ResponseBody
	public Map<String, Object> deleteUserGroup(@RequestBody Map<String, Object> userGroup) throws Exception {
		if (!validToken(userGroup)) {
			return getFailMap();
		}
		// The cast is unchecked: a non-list value throws ClassCastException, and a missing key
		// passes null to the service.
		@SuppressWarnings("unchecked")
		List<String> ids = (List<String>) userGroup.get("ids");
		return getResultMap(userGroupService.deleteUserGroup(ids));
	}

	/**
	 * 查询用户组
	 */
	@RequestMapping(value = "/findusergroup")
	@ResponseBody
	public PageInfo<Map<String, Object>> findUserGroup(@RequestBody Map<String, Object> userGroup) throws Exception {
		// The cast unboxes an Integer, so pageNum and pageSize must be JSON integers; a missing
		// key throws NullPointerException and a string throws ClassCastException.
		int pageNum = (int) userGroup.get("pageNum");
		int pageSize = (int) userGroup.get("pageSize");
		return userGroupService.findUserGroup(userGroup, pageNum, pageSize);
	}

	/**
	 * 查询用户组的用户
	 */
	@RequestMapping(value = "/findgroupusers")
	@ResponseBody
	public List<Map<String, Object>> findGroupUsers(@RequestBody Map<String, Object> userGroup) throws Exception {
		return userGroupService.findGroupUsers(userGroup);
	}

	/**
	 * 保存用户组与用户之间的关系
	 */
	@RequestMapping(value = "/savegroupusers")
	@ResponseBody
	public Map<String, Object> saveGroupUsers(@RequestBody Map<String, Object> groupUsers) throws Exception {
		if (!validToken(groupUsers)) {
			return getFailMap();
		}
		// CURRENTYHID travels inside the same map that saveGroupUsersRel hands to the DAO
		// statements.
		groupUsers.put("CURRENTYHID", this.getCurrUser().getYhid());
		return getResultMap(userGroupService.saveGroupUsersRel(groupUsers));
	}

}
