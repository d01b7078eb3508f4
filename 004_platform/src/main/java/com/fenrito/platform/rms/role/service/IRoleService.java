/*
 * Declares role operations, each of them called by RoleController: role create, update and delete,
 * a paged and an unpaged search, and find and save calls for links between roles, users, dept
 * roles, menus and buttons. Parameters and rows are maps; int results are wrapped by getResultMap.
 */
package com.fenrito.platform.rms.role.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.rms.role.exception.RoleException;

import java.util.List;
import java.util.Map;

/**
 * @desp 角色服务
 * */
public interface IRoleService {
	public int addRole(Map<String, Object> roleMap) throws RoleException;
	
	public int updateRole(Map<String, Object> roleMap) throws RoleException;
	
	public int deleteRole(Map<String, Object> roleMap) throws RoleException;
	
	/**
	 * pageNum and pageSize are primitive ints, so the controller's Integer values must not be
	 * null.
	 */
	public PageInfo<Map<String,Object>> findRole(Map<String, Object> roleMap, int pageNum, int pageSize) throws RoleException;
	
	public List<Map<String,Object>> findRoles(Map<String, Object> roleMap) throws RoleException;
	
	public List<Map<String, Object>> findRoleUser(Map<String, Object> userRoleMap) throws RoleException;
	
	public int saveUserRoleRel(Map<String, Object> userRoleRelMap) throws RoleException;
	
	public List<Map<String, Object>> findRoleDeptRoledeptRel(Map<String, Object> map) throws RoleException;
	
	/**
	 * The map arrives with CURRENTYHID set and each addDeptroles row holding its own XH.
	 */
	public int saveRoleDeptroleRel(Map<String,Object> roleDeptroleMap) throws RoleException;
	
	public List<Map<String,Object>> findRoleButtonRel(Map<String, Object> map) throws RoleException;
	
	public List<Map<String,Object>> findRoleMenuRel(Map<String,Object> roleMenuMap) throws RoleException;
	
	public List<Map<String,Object>> findDeptroleMenuRel(Map<String,Object> deptroleMenuMap) throws RoleException;
	
	public List<Map<String,Object>> findDeptroleButtonRel(Map<String,Object> deptroleButtonMap) throws RoleException;
	
	public int saveDeptroleMenuRel(Map<String, Object> map) throws RoleException;
	
	/**
	 * Menus and buttons come together in one map, under addMenus and addButtons.
	 */
	public int saveRoleMenuRel(Map<String,Object> map) throws RoleException;
}
