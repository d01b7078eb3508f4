package com.fenrito.platform.util.permissions;

import java.util.HashMap;
import java.util.Map;

/**
 * 专门用于缓存系统相关权限
 *
 */
public class SystemPermissionsCache {
	/**
	 * 所属系统
	 */
	private String systemId;
	/**
	 * 所属系统(长编号)
	 */
	private String longSystemId;
	/**
	 * 岗位缓存
	 */
	private Map<String, PermissionsPost> posts = new HashMap<String, PermissionsPost>();
	/**
	 * 分组缓存
	 */
	private Map<String, PermissionsGroup> groups = new HashMap<String, PermissionsGroup>();
	/**
	 * 角色缓存
	 */
	private Map<String, PermissionsRole> roles = new HashMap<String, PermissionsRole>();
	/**
	 * 功能缓存
	 */
	private Map<String, PermissionsFunction> functions = new HashMap<String, PermissionsFunction>();
	/**
	 * 系统菜单缓存
	 */
	private Map<String, PermissionsMenu> menus = new HashMap<String, PermissionsMenu>();
	/**
	 * 角色对应菜单缓存
	 */
	private Map<String, PermissionsMenu> roleMenusCache = new HashMap<String, PermissionsMenu>();
	
	/**
	 * Holds the permission caches of one system under both its short and its long id.
	 */
	public SystemPermissionsCache(String systemId,String longSystemId) {
		this.systemId = systemId;
		this.longSystemId = longSystemId;
	}
	/**
	 * @return the systemId
	 */
	public String getSystemId() {
		return systemId;
	}
	/**
	 * @param systemId the systemId to set
	 */
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	/**
	 * @return the menus
	 */
	public Map<String, PermissionsMenu> getMenus() {
		// Every map starts empty. Getters hand out the live map, so changes made by callers change
		// the cache, and setters replace the map rather than merging into it.
		return menus;
	}
	/**
	 * @param menus the menus to set
	 */
	public void setMenus(Map<String, PermissionsMenu> menus) {
		this.menus = menus;
	}
	/**
	 * @return the roleMenusCache
	 */
	public Map<String, PermissionsMenu> getRoleMenusCache() {
		return roleMenusCache;
	}
	/**
	 * @param roleMenusCache the roleMenusCache to set
	 */
	public void setRoleMenusCache(Map<String, PermissionsMenu> roleMenusCache) {
		this.roleMenusCache = roleMenusCache;
	}
	public String getLongSystemId() {
		return longSystemId;
	}
	public void setLongSystemId(String longSystemId) {
		this.longSystemId = longSystemId;
	}
	/**
	 * @return the posts
	 */
	public Map<String, PermissionsPost> getPosts() {
		return posts;
	}
	/**
	 * @param posts the posts to set
	 */
	public void setPosts(Map<String, PermissionsPost> posts) {
		this.posts = posts;
	}
	/**
	 * @return the groups
	 */
	public Map<String, PermissionsGroup> getGroups() {
		return groups;
	}
	/**
	 * @param groups the groups to set
	 */
	public void setGroups(Map<String, PermissionsGroup> groups) {
		this.groups = groups;
	}
	/**
	 * @return the roles
	 */
	public Map<String, PermissionsRole> getRoles() {
		return roles;
	}
	/**
	 * @param roles the roles to set
	 */
	public void setRoles(Map<String, PermissionsRole> roles) {
		this.roles = roles;
	}
	/**
	 * @return the functions
	 */
	public Map<String, PermissionsFunction> getFunctions() {
		return functions;
	}
	/**
	 * @param functions the functions to set
	 */
	public void setFunctions(Map<String, PermissionsFunction> functions) {
		this.functions = functions;
	}
}
