/*
 * Loads one role's name and system, the menus it grants and the functions it holds, using SQL read
 * from configuration keys. load(conn, roleId) runs base info, then menus, then functions, and each
 * step binds roleId; a blank configured SQL throws PlatformException. loadMenus skips menus
 * already recorded in the per-thread record of PermissinosGolbalCache, so initTempCache must have
 * run on the thread. Equality and hash code depend on roleId alone.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 权限角色实体
 * @description 权限角色实体
 */
public class PermissionsRole implements Serializable {
	@NonMappingField
	private static final long serialVersionUID = -3923265242846997869L;
	private String roleId;
	private String roleName;
	private String systemId;
	
	private String roleSeq;
	/**
	 * Both lists start empty because the loaders clear them in place.
	 */
	@NonMappingField
	private List<PermissionsMenu> menus = new ArrayList<PermissionsMenu>(); //角色所拥有的菜单列表
	@NonMappingField
	private List<PermissionsFunction> functions = new ArrayList<PermissionsFunction>(); //角色所拥有功能列表
	
	
	public String getSystemId() {
		return systemId;
	}	
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	
	/**
	 * Uses roleId only, matching equals; a null roleId hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((roleId == null) ? 0 : roleId.hashCode());
		return result;
	}

	/**
	 * Two roles are equal when they have the same runtime class and equal roleIds, with two null
	 * ids counting as equal; names, menus and functions are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final PermissionsRole other = (PermissionsRole) obj;
		if (roleId == null) {
			if (other.roleId != null)
				return false;
		} else if (!roleId.equals(other.roleId))
			return false;
		return true;
	}

	public String getRoleId() {
		return roleId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public List<PermissionsMenu> getMenus() {
		return menus;
	}
	public void setMenus(List<PermissionsMenu> menus) {
		this.menus = menus;
	}
	public List<PermissionsFunction> getFunctions() {
		return functions;
	}
	public void setFunctions(List<PermissionsFunction> functions) {
		this.functions = functions;
	}
	
	//加载角色所拥有的权限
	public void load(Connection conn,String roleId){
		// roleId must be assigned before the loaders run, because each one binds it as its query
		// parameter.
		this.roleId = roleId;
		loadBaseInfo(conn);
		loadMenus(conn);
		loadFunctions(conn);
	}
	
	private void loadMenus(Connection conn){
		String sql = Configuration.getProperty("platform.permissions.menus.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据角色编号查询拥有的菜单列表的SQL语句[platform.permissions.menus.sql]!");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR,roleId);
		List<DynaBean> beans = new JdbcDAO().getListValue(conn, helper);
		menus.clear();
		// Boolean.valueOf returns true only for "true" in any letter case; any other value,
		// including the default "false", builds each menu from its query row.
		boolean userCache = Boolean.valueOf(Configuration.getProperty("system.menus.load.userCache", "false"));
		if(!BeanUtils.emptyCollection(beans)){
			long s = System.currentTimeMillis();
			for (DynaBean bean : beans) {
				String menusId = BeanUtils.getProperty(bean, "MENUID");
					// Menus are skipped across roles on the same thread: if role A, loaded first,
					// grants menus 1 and 2 and role B grants 2 and 3, B's list gets only menu 3.
					if(!PermissinosGolbalCache.isLoadMenus(menusId)){
						PermissionsMenu menu = null;
						if(!userCache){
							menu = BeanUtils.convertDybeanToModel(bean, PermissionsMenu.class,false);
						}else{
							// With the cache on, the shared instance is taken, so every role
							// holding this menu refers to the same object.
							menu = PermissinosGolbalCache.getCacheMenus(menusId);
						}
						menus.add(menu);
						// Records the id in the thread's list, which is what makes later roles
						// skip it.
						PermissinosGolbalCache.cacheMenus(menusId);
					}
			}
			long e = System.currentTimeMillis();
		}
	}
	
	/**
	 * Unlike menus, functions are not checked against the per-thread record, so a function granted
	 * by several roles appears in each of their lists.
	 */
	private void loadFunctions(Connection conn){
		String sql = Configuration.getProperty("platform.permissions.functions.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据角色编号查询拥有的功能列表的SQL语句[platform.permissions.functions.sql]!");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, roleId);
		List<DynaBean> beans = new JdbcDAO().getListValue(conn, helper);
		// Cleared after the query returns, so a failing query leaves the previous list.
		functions.clear();
		if(!BeanUtils.emptyCollection(beans)){
			for (DynaBean bean : beans) {
				PermissionsFunction function = BeanUtils.convertDybeanToModel(bean, PermissionsFunction.class);
				functions.add(function);
			}
		}
	}
	
	private void loadBaseInfo(Connection conn){
		String sql = Configuration.getProperty("platform.permissions.role.sql", "");
		if(StringUtils.isBlank(sql)){
			throw new PlatformException("请配置根据ROLEID查询角色基本信息的SQL语句[platform.permissions.role.sql]");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, roleId);
		DynaBean bean = new JdbcDAO().getSingleRow(conn, helper);
		// Only the ROLENAME and SYSTEMID columns of the single row are read.
		this.roleName = BeanUtils.getString(bean, "ROLENAME");
		this.systemId = BeanUtils.getString(bean, "SYSTEMID");
	}
	
	/**
	 * Reloads everything using the roleId already set.
	 */
	public void load(Connection conn){
		this.load(conn,roleId);
	}
	
	public String getRoleSeq() {
		return roleSeq;
	}
	public void setRoleSeq(String roleSeq) {
		this.roleSeq = roleSeq;
	}
	
	
}
