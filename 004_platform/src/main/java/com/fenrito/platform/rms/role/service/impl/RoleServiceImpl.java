/*
 * Role service that passes role CRUD, relation lookups and relation saves to RoleDao, using one
 * Map per call as both input and DAO parameter object. Writes stamp CJSJ/XGSJ dates into that map
 * before calling the DAO. Each save method reads add and delete lists from the map, runs the adds
 * before the deletes, and returns the sum of their counts. Every method logs and rethrows any
 * failure as RoleException, except getTreeData, which builds a role tree under a fixed root node
 * and throws ConfigException.
 */
package com.fenrito.platform.rms.role.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.role.dao.RoleDao;
import com.fenrito.platform.rms.role.exception.RoleException;
import com.fenrito.platform.rms.role.service.IRoleService;
import com.fenrito.platform.system.config.exception.ConfigException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Also serves as an ITree source, so tree components can get role nodes from getTreeData.
 */
@Service
public class RoleServiceImpl extends BaseService implements IRoleService,ITree<Map<String,Object>>{
	
	@Autowired
	private RoleDao roleDao;

	@Override
	public int addRole(Map<String, Object> roleMap) throws RoleException {
		try{
			Date nowDate=new Date();
			// CJSJ and XGSJ share one Date instance, so a new role's creation and modification
			// times are identical.
			roleMap.put("CJSJ", nowDate);
			roleMap.put("XGSJ", nowDate);
			
			return roleDao.addRole(roleMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "添加角色异常",ex);
			// Any exception from the DAO or the map, including an unmodifiable-map error from put,
			// is logged and wrapped with its cause.
			throw new RoleException("添加角色异常",ex);
		}
	}
	@Override
	public int updateRole(Map<String, Object> roleMap) throws RoleException {
		try{
			// Only XGSJ is refreshed; CJSJ is left as the caller sent it.
			roleMap.put("XGSJ", new Date());
			
			return roleDao.updateRole(roleMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "更新角色异常",ex);
			throw new RoleException("更新角色异常",ex);
		}
	}
	
	@Override
	public int deleteRole(Map<String, Object> roleMap) throws RoleException {
		try{
			return roleDao.deleteRole(roleMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "删除角色异常",ex);
			throw new RoleException("删除角色异常",ex);
		}
	}
	@Override
	public PageInfo<Map<String, Object>> findRole(Map<String, Object> roleMap,
			int pageNum,int pageSize) throws RoleException {
		try{
			// Paging is requested before the DAO query, and PlatformPageInfo wraps the list that
			// query returns; keep any new query out of this gap.
			DataHelper.startPage(pageNum, pageSize);
			SQLUtils.fillLike(roleMap, "JSMC");//角色名称为模糊查询
			List<Map<String, Object>> roleMapList= roleDao.findRole(roleMap);
			return new PlatformPageInfo<Map<String, Object>>(roleMapList);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询角色异常",ex);
			throw new RoleException("查询角色异常",ex);
		}
	}
	@Override
	public List<Map<String, Object>> findRoles(Map<String, Object> roleMap)
			throws RoleException {
		try{
			
			// Same filtering as findRole but without a page request, so the DAO returns every
			// matching row.
			SQLUtils.fillLike(roleMap, "JSMC");//角色名称为模糊查询
			return roleDao.findRole(roleMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询角色异常",ex);
			throw new RoleException("查询角色异常",ex);
		}
	}
	@Override
	public List<Map<String, Object>> findRoleUser(
			Map<String, Object> userRoleMap) throws RoleException {
		try{
			return roleDao.findRoleUser(userRoleMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询用户与角色关系异常",ex);
			throw new RoleException("查询用户与角色关系异常",ex);
		}
	}

	@Override
	public List<Map<String, Object>> findRoleDeptRoledeptRel(Map<String, Object> map) throws RoleException {
		try{
			return roleDao.findRoleDeptRoledeptRel(map);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询部门、角色、部门角色三者关系 异常",ex);
			throw new RoleException("查询部门、角色、部门角色三者关系 异常",ex);
		}
	}

	@Override
	public List<Map<String, Object>> findRoleButtonRel(Map<String, Object> map)
			throws RoleException {
		try{
			return roleDao.findRoleButtonRel(map);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询角色与按钮关系异常",ex);
			throw new RoleException("查询角色与按钮关系 异常",ex);
		}
	}

	@Override
	public List<Map<String, Object>> findRoleMenuRel(
			Map<String, Object> roleMenuMap) throws RoleException {
		try{
			return roleDao.findRoleMenuRel(roleMenuMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询角色与菜单关系异常",ex);
			throw new RoleException("查询角色与菜单关系 异常",ex);
		}
	}

	@Override
	public List<Map<String, Object>> findDeptroleMenuRel(
			Map<String, Object> deptroleMenuMap) throws RoleException {
		try{
			return roleDao.findDeptroleMenuRel(deptroleMenuMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询部门角色与菜单关系异常",ex);
			throw new RoleException("查询部门角色与菜单关系异常",ex);
		}
	}

	@Override
	public List<Map<String, Object>> findDeptroleButtonRel(
			Map<String, Object> deptroleButtonMap) throws RoleException {
		try{
			return roleDao.findDeptroleButtonRel(deptroleButtonMap);
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "查询部门角色与按钮关系异常",ex);
			throw new RoleException("查询部门角色与按钮关系异常",ex);
		}
	}
	
	@Override
	public int saveDeptroleMenuRel(Map<String, Object> map) throws RoleException {
		try{
			int count=0;
			
			// The lists are pulled from the map only to test for emptiness; the batch helper and
			// the DAO receive the whole map and read the lists from it by key.
			List<Map<String, Object>> addMenus=(List<Map<String, Object>>) map.get("addMenus");
			if(CollectionUtils.isNotEmpty(addMenus)){
				Date nowDate=new Date();
				// Timestamps are put only when there is something to add. If addButtons is also
				// present, they are put again later, so the button rows may get a slightly later
				// time than the menu rows.
				map.put("CJSJ", nowDate);
				map.put("XGSJ", nowDate);
				
				// batchInsert gets the map, the key of the list to insert and the DAO batch
				// method, and its return value is added to the running count.
				count+=Toolkit.batchInsert(map,"addMenus",roleDao::addDeptroleMenuRelBatch);
			}
			
			List<String> delMenus=(List<String>) map.get("delMenus");
			if(CollectionUtils.isNotEmpty(delMenus)){
				// The delete gets the whole map and relies on delMenus being inside it; an empty
				// or missing list skips the call entirely.
				count+=roleDao.delDeptroleMenuRelBatch(map);
			}
				
			List<Map<String, Object>> addButtons=(List<Map<String, Object>>) map.get("addButtons");
			if(CollectionUtils.isNotEmpty(addButtons)){
				Date nowDate=new Date();
				map.put("CJSJ", nowDate);
				map.put("XGSJ", nowDate);
				
				count+=Toolkit.batchInsert(map,"addButtons",roleDao::addDeptroleButtonRelBatch);
			}
			
			List<Map<String, Object>> delButtons=(List<Map<String, Object>>) map.get("delButtons");
			if(CollectionUtils.isNotEmpty(delButtons)){
				count+=roleDao.delDeptroleButtonRelBatch(map);
			}
			
			// The total mixes inserted and deleted rows, e.g. 3 added menus plus 2 removed buttons
			// returns 5.
			return count;
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "保存部门角色的菜单和按钮权限异常",ex);
			throw new RoleException("保存部门角色的菜单和按钮权限异常",ex);
		}
	}
	
	@Override
	public int saveUserRoleRel(Map<String, Object> userRoleRelMap) throws RoleException {
		try{
			int count=0;
			List<Map<String, Object>> addUsers=(List<Map<String, Object>>) userRoleRelMap.get("addUsers");
			if(CollectionUtils.isNotEmpty(addUsers)){
				// CURRENTYHID comes from the logged-in user and is resolved only when there are
				// users to add.
				userRoleRelMap.put("CURRENTYHID", super.getCurrUser().getYhid());
				Date nowDate=new Date();
				userRoleRelMap.put("CJSJ", nowDate);
				userRoleRelMap.put("XGSJ", nowDate);
				
				for(Map<String, Object> user:addUsers){
					// Each incoming user map is changed in place to get a fresh XH id before the
					// batch insert, so the caller's list carries these ids afterwards.
					user.put("XH", Toolkit.getID());
				}
				
				count+=Toolkit.batchInsert(userRoleRelMap,"addUsers",roleDao::addUserRoleRelBatch);
			}
			
			List<String> delUsers=(List<String>) userRoleRelMap.get("delUsers");
			if(CollectionUtils.isNotEmpty(delUsers)){
				// Removed users are read from the delUsers key of the same map.
				count+=roleDao.delUserRoleRelBatch(userRoleRelMap);
			}
			
			return count;
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "保存用户与角色关系异常",ex);
			throw new RoleException("保存用户与角色关系异常",ex);
		}
	}
	

	@Override
	public int saveRoleMenuRel(Map<String, Object> map) throws RoleException {
		try{
			int count=0;
			
			List<Map<String, Object>> addMenus=(List<Map<String, Object>>) map.get("addMenus");
			// Same add-then-delete sequence as saveDeptroleMenuRel, but it calls the role-level
			// menu and button DAO methods.
			if(CollectionUtils.isNotEmpty(addMenus)){
				Date nowDate=new Date();
				map.put("CJSJ", nowDate);
				map.put("XGSJ", nowDate);
				
				count+=Toolkit.batchInsert(map,"addMenus",roleDao::addRoleMenuRelBatch);
			}
			
			List<String> delMenus=(List<String>) map.get("delMenus");
			if(CollectionUtils.isNotEmpty(delMenus)){
				count+=roleDao.delRoleMenuRelBatch(map);
			}
				
			List<Map<String, Object>> addButtons=(List<Map<String, Object>>) map.get("addButtons");
			if(CollectionUtils.isNotEmpty(addButtons)){
				Date nowDate=new Date();
				map.put("CJSJ", nowDate);
				map.put("XGSJ", nowDate);
				
				count+=Toolkit.batchInsert(map,"addButtons",roleDao::addRoleButtonRelBatch);
			}
			
			List<Map<String, Object>> delButtons=(List<Map<String, Object>>) map.get("delButtons");
			if(CollectionUtils.isNotEmpty(delButtons)){
				count+=roleDao.delRoleButtonRelBatch(map);
			}
			
			return count;
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "保存角色的菜单和按钮权限异常",ex);
			throw new RoleException("保存角色的菜单和按钮权限异常",ex);
		}
	}
	
	@Override
	public int saveRoleDeptroleRel(Map<String, Object> roleDeptroleMap)
			throws RoleException {
		try{
			int count=0;
			List<Map<String, Object>> addDeptroles=(List<Map<String, Object>>) roleDeptroleMap.get("addDeptroles");
			// Timestamps are set only when addDeptroles is non-empty; a delete-only call leaves
			// the map without CJSJ/XGSJ.
			if(CollectionUtils.isNotEmpty(addDeptroles)){
				Date nowDate=new Date();
				roleDeptroleMap.put("CJSJ", nowDate);
				roleDeptroleMap.put("XGSJ", nowDate);
				
				count+=Toolkit.batchInsert(roleDeptroleMap,"addDeptroles",roleDao::addRoleDeptroleRelBatch);
			}
			
			List<String> delDeptroles=(List<String>) roleDeptroleMap.get("delDeptroles");
			if(CollectionUtils.isNotEmpty(delDeptroles)){
				count+=roleDao.delRoleDeptroleRelBatch(roleDeptroleMap);
			}
			
			return count;
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "保存角色与部门角色关系异常",ex);
			throw new RoleException("保存角色与部门角色关系异常",ex);
		}
	}

	@Override
	public List<Map<String, Object>> getTreeData(Map<String, Object> params) throws ConfigException {
		try {
			// A comma-separated ROLES value such as "r1,r2" becomes the array ["r1","r2"] under
			// the lowercase key roles; an empty or missing value adds no roles key.
			String rolesStr=MapUtils.getString(params, "ROLES");
			if(StringUtils.isNotEmpty(rolesStr)){
				String[] roles=rolesStr.split(",");
				params.put("roles", roles);
			}
			
			// The synthetic root has id ROOT and an empty pId, so it is the top node, and it is
			// marked open and as a parent.
			Map<String, Object> rootRole=new HashMap<>();
			rootRole.put("id", "ROOT");
			rootRole.put("pId", "");
			rootRole.put("name", "所有角色");
			rootRole.put("KEY", "");
			rootRole.put("SFYX", "1");
			rootRole.put("open", "true");
			rootRole.put("isParent", "true");
			
			List<Map<String, Object>> result=new ArrayList<>();
			result.add(rootRole);
			// The root is always the first element, and the DAO rows follow in the order they are
			// returned.
			result.addAll(roleDao.getRoleTree(params));
			
			return result;
		} catch (Exception e) {
			// The message includes the full params map, which by now also holds the split roles
			// array.
			String msg="获取角色树组件数据异常："+params;
			LoggerUtil.error(getClass(), msg, e);
			throw new ConfigException(msg, e);
		}
	}
	
}
