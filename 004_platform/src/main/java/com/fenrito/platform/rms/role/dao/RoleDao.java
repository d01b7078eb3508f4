/*
 * Declares the data-access calls for roles and for six link sets: user-role, role-deptrole,
 * role-button, role-menu, deptrole-menu and deptrole-button. Every call takes one parameter map.
 * Each link set has a find returning row maps plus a batch add and a batch delete returning int.
 */
package com.fenrito.platform.rms.role.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface RoleDao extends BaseDAO{
	/**
	 * RoleController puts XH and CURRENTYHID into the map it sends to IRoleService.addRole.
	 */
	public int addRole(Map<String, Object> roleMap);
	
	public int updateRole(Map<String, Object> roleMap);
	
	public int deleteRole(Map<String, Object> roleMap);
	
	public List<Map<String,Object>> findRole(Map<String, Object> roleMap);
	
	public List<Map<String, Object>> findRoleUser(Map<String, Object> roleMap);
	
	/**
	 * Link sets have separate batch add and delete calls, whereas IRoleService offers one save
	 * call per link set, such as saveUserRoleRel.
	 */
	public int addUserRoleRelBatch(Map<String, Object> roleMap);
	
	public int delUserRoleRelBatch(Map<String, Object> roleMap);
	
	public List<Map<String, Object>> findRoleDeptRoledeptRel(Map<String, Object> roleMap);
	
	public int addRoleDeptroleRelBatch(Map<String, Object> roleMap);
	
	public int delRoleDeptroleRelBatch(Map<String, Object> roleMap);
	
	public List<Map<String, Object>> findRoleButtonRel(Map<String, Object> roleMap);
	
	public int addRoleButtonRelBatch(Map<String, Object> roleMap);
	
	public int delRoleButtonRelBatch(Map<String, Object> roleMap);
	
	public List<Map<String, Object>> findRoleMenuRel(Map<String, Object> roleMap);
	
	public int addRoleMenuRelBatch(Map<String, Object> roleMap);
	
	public int delRoleMenuRelBatch(Map<String, Object> roleMap);
	
	public List<Map<String,Object>> findDeptroleMenuRel(Map<String, Object> roleMap);
	
	public int addDeptroleMenuRelBatch(Map<String, Object> roleMap);
	
	public int delDeptroleMenuRelBatch(Map<String, Object> roleMap);
	
	public List<Map<String,Object>> findDeptroleButtonRel(Map<String, Object> roleMap);
	
	public int addDeptroleButtonRelBatch(Map<String, Object> roleMap);
	
	public int delDeptroleButtonRelBatch(Map<String, Object> roleMap);
	
	/**
	 * The only call here with no same-named operation in IRoleService.
	 */
	public List<Map<String, Object>> getRoleTree(Map<String, Object> roleMap);
}
