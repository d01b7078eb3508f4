/*
 * Holds one user's permission snapshot: the user record, roles, menus, an index from request path
 * to menus, functions and free-form attributes. A loader fills it through the setters, and callers
 * then use hasRole, hasMenu, hasFunction and the list and tree getters. Setters store the given
 * maps as they are, and getters return the stored maps, so outside changes show up in later
 * checks. Group, post and group-list operations throw PlatformException carrying
 * NOT_SUPPORTED_EXCEPTION.
 */
package com.fenrito.platform.v3.util.permissions;

import com.fenrito.platform.v3.util.BuildTree;
import com.fenrito.platform.v3.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewRmsUserPermissions implements IUserPermissions {

	/**
	 * Error code carried by every exception thrown from the unsupported group and post operations
	 * below.
	 */
	public static final String NOT_SUPPORTED_EXCEPTION = "RMS_NOT_SUPPORTED_EXCEPTION";
	private static final long serialVersionUID = 4155194742322398840L;
	/**
	 * 用户基本信息
	 */
	private PermissionsUser user;
	/**
	 * 角色集合
	 */
	private Map<String, PermissionsRole> roles = new HashMap<String, PermissionsRole>();
	/**
	 * 功能集合
	 */
	private Map<String, PermissionsFunction> functions = new HashMap<String, PermissionsFunction>();
	/**
	 * 菜单集合
	 */
	private Map<String, PermissionsMenu> menus  = new HashMap<String, PermissionsMenu>();
	/**
	 *  URI对应的菜单集合
	 */
	private Map<String, List<PermissionsMenu>> uriMenus = new HashMap<String, List<PermissionsMenu>>();
	/**
	 * 扩展属性
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();
	
	@Override
	public boolean hasRole(String roleId) {
		if(roles == null) {
			return false;
		}
		// Matches first by map key (role id), then by each role's ROLESEQ. With a role keyed "12"
		// whose seq is "ADMIN", both hasRole("12") and hasRole("ADMIN") return true.
		if(roles.containsKey(roleId)) {
			return true;
		}else{
			Iterator<String> iter = roles.keySet().iterator(); 	
			while (iter.hasNext()) {
				String id = iter.next(); 
				PermissionsRole role = roles.get(id);
				if(roleId.equals(role.getRoleSeq())){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	@Deprecated
	public boolean inGroup(String groupId) {
		 throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public boolean hasMenu(String menuId) {
		// Only menu ids, the map keys, count here; the ROOT menu the loader adds also matches.
		return menus != null && menus.containsKey(menuId);
	}

	@Override
	public boolean hasFunction(String functionId) {
		// The null check matters because setFunctions may store null, and the loader in this
		// package does; every id then returns false.
		return functions != null && functions.containsKey(functionId);
	} 
	
	@Override
	public List<PermissionsRole> getRoleList() {
		// Returns a fresh list on each call, empty when roles are null or empty, in the map's
		// iteration order.
		if(roles == null || roles.size() < 1) {
			return new ArrayList<PermissionsRole>(0);
		}
		return new ArrayList<PermissionsRole>(roles.values());
	}

	@Override
	public String getRolesString() {
		// Builds a quoted, comma-joined list of role ids, e.g. "'R1','R2'" for two roles in map
		// order. No roles gives an empty string, and only the final comma is removed.
		List<PermissionsRole> roleList = this.getRoleList();
		StringBuffer roleString = new StringBuffer(1000);
		
		if(roleList != null){
			for (int i = 0; i < roleList.size(); i++) {
				PermissionsRole role = roleList.get(i);
				roleString.append("'"+role.getRoleId()+"',");
			}
			int lastIndex = roleString.lastIndexOf(",");
			// 去掉末尾的逗号
			if(lastIndex >= 0) {
				roleString.delete(lastIndex, lastIndex + 1);
			}
		} 
		return roleString.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#getMenuTree(java.lang.String)
	 */
	@Override
	public PermissionsMenu getMenuTree(String rootId) {
		// The tree is built by BuildTree from every stored menu; any failure is printed and
		// rethrown as PlatformException.
		BuildTree buildTree = new BuildTree();
		List<PermissionsMenu> list = getMenuList();
		if(list != null){
			try {
				return buildTree.buildTree(list, rootId);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				throw new PlatformException("构建菜单出现错误!!",ex);
			}
		} 
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#getMenus()
	 */
	@Override
	public Map<String, PermissionsMenu> getMenus(){
		return menus;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#getMenuList()
	 */
	@Override
	public List<PermissionsMenu> getMenuList() {
		// Like getRoleList, returns a fresh list, empty for null or empty menus.
		if(menus == null || menus.size()< 1){
			return new ArrayList<PermissionsMenu>(0);
		}
		return new ArrayList<PermissionsMenu>(menus.values());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#getFunctions()
	 */
	@Override
	public Map<String, PermissionsFunction> getFunctions(){
		return functions;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#getFunctionList()
	 */
	@Override
	public List<PermissionsFunction> getFunctionList() {
		if(functions == null || functions.size()< 1){
			return new ArrayList<PermissionsFunction>(0);
		}
		return new ArrayList<PermissionsFunction>(functions.values());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#getAttributes()
	 */
	@Override
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public Map<String, PermissionsRole> getRoles() {
		return roles;
	}
	
	@Override
	public String getSkin() {
		// Delegates to the stored user, so setUser must come first; with no user this and setSkin
		// throw NullPointerException.
		return user.getSkin();
	}

	@Override
	public PermissionsUser getUser() {
		return user;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#setAttributes(java.util.Map)
	 */
	@Override
	public void setAttributes(Map<String, Object> attributes) {
		// Keeps the caller's map itself; getAttribute and setAttribute then read and write that
		// map.
		this.attributes = attributes;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#setFunctions(java.util.Map)
	 */
	@Override
	public void setFunctions(Map<String, PermissionsFunction> functions) {
		this.functions = functions;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.permissions.IUserPermissions#setMenus(java.util.Map)
	 */
	@Override
	public void setMenus(Map<String, PermissionsMenu> menus) {
		this.menus = menus;
	}

	@Override
	public void setSkin(String skin) {
		this.user.setSkin(skin);
	}
	@Override
	public void setUser(PermissionsUser user) {
		this.user = user;
	}
	@Override
	public void setRoles(Map<String, PermissionsRole> roles) {
		this.roles = roles;
	}

	@Override
	@Deprecated
	public Map<String, PermissionsGroup> getMGroups() {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@Deprecated
	public List<PermissionsGroup> getGroups() {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@Deprecated
	public List<PermissionsPost> getPosts() {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@Deprecated
	public void setPosts(List<PermissionsPost> posts) {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@Deprecated
	public void setGroups(List<PermissionsGroup> groups) {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@Deprecated
	public void loadGroupList(String userId) {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@Deprecated
	public void setMGroups(Map<String, PermissionsGroup> groups) {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Same tree build as getMenuTree(rootId), but over a caller-supplied list; a null list gives
	 * null instead of a tree.
	 */
	public PermissionsMenu getMenuTree(String rootId, List<PermissionsMenu> list) {
		BuildTree buildTree = new BuildTree();
		if(list != null){
			try {
				return buildTree.buildTree(list, rootId);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				throw new PlatformException("构建菜单出现错误!!",ex);
			}
		} 
		return null;
	}

	/**
	 * Copies the values of any menu map into a new list. Unlike getMenuList(), a null map gives
	 * null rather than an empty list.
	 */
	public List<PermissionsMenu> getMenuList(Map<String, PermissionsMenu> colMenus) {
		Iterator<Map.Entry<String, PermissionsMenu>> menuCollection = null;
		List<PermissionsMenu> menuList = null;
		if(colMenus != null) {
			menuCollection = colMenus.entrySet().iterator();
			menuList = new ArrayList<PermissionsMenu>();
			while(menuCollection.hasNext()) {
				menuList.add(menuCollection.next().getValue());
			}
		}
		return menuList;
	}
	
	public Map<String, List<PermissionsMenu>> getUriMenus() {
		// Path-to-menus index set by the loader; its keys are normalised URLs with a leading slash
		// and no query string.
		return uriMenus;
	}
	
	public void setUriMenus(Map<String, List<PermissionsMenu>> uriMenus) {
		this.uriMenus = uriMenus;
	}
	@Override
	public Object getAttribute(String key) {
		// Missing keys and keys mapped to null both return null.
		if(attributes.containsKey(key)) {
			return attributes.get(key);
		} else {
			return null;
		}
	}
	@Override
	public void setAttribute(String key, Object value) {
		// Overwrites any earlier value for the key; the loader stores the department level here
		// under "BMJB".
		attributes.put(key, value);
	}
}
