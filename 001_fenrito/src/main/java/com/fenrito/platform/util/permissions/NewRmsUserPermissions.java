/*
 * Holds one user's loaded permission data: the user row, roles, menus, a URL-to-menus index,
 * functions and free-form attributes, filled through setters by the loader. Checks such as
 * hasRole, hasMenu and hasFunction read these maps directly, and menu trees are built on demand
 * from the current menu map. Setters store the caller's maps by reference, so a null can be
 * stored; most readers test for null before use. Group and post operations are not supported and
 * each throws PlatformException carrying NOT_SUPPORTED_EXCEPTION.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BuildTree;
import com.fenrito.platform.util.exception.PlatformException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewRmsUserPermissions implements IUserPermissions {

	public static final String NOT_SUPPORTED_EXCEPTION = "RMS_NOT_SUPPORTED_EXCEPTION";
	private static final long serialVersionUID = 4155194742322398840L;
	private PermissionsUser user;
	private Map<String, PermissionsRole> roles = new HashMap<String, PermissionsRole>();
	private Map<String, PermissionsFunction> functions = new HashMap<String, PermissionsFunction>();
	private Map<String, PermissionsMenu> menus = new HashMap<String, PermissionsMenu>();
	private Map<String, List<PermissionsMenu>> uriMenus = new HashMap<String, List<PermissionsMenu>>();
	private Map<String, Object> attributes = new HashMap<String, Object>();

	@Override
	public boolean hasRole(String roleId) {
		if (roles == null) {
			return false;
		}
		if (roles.containsKey(roleId)) {
			return true;
		}
		Iterator<String> iter = roles.keySet().iterator();
		// 根据角色的序列号判断是否存在
		while (iter.hasNext()) {
			String id = iter.next();
			PermissionsRole role = roles.get(id);
			if (roleId.equals(role.getRoleSeq())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasMenu(String menuId) {
		// Null-safe because setMenus can store null.
		return menus != null && menus.containsKey(menuId);
	}

	@Override
	public boolean hasFunction(String functionId) {
		// Null-safe because setFunctions can store null.
		return functions != null && functions.containsKey(functionId);
	}

	@Override
	public List<PermissionsRole> getRoleList() {
		// Always returns a fresh list, empty when there are no roles, so callers may modify it.
		if (roles == null || roles.size() < 1) {
			return new ArrayList<PermissionsRole>(0);
		} else {
			return new ArrayList<PermissionsRole>(roles.values());
		}
	}

	@Override
	public String getRolesString() {
		List<PermissionsRole> roleList = this.getRoleList();
		StringBuffer roleString = new StringBuffer(1000);
		if (roleList != null) {
			for (int i = 0; i < roleList.size(); i++) {
				PermissionsRole role = roleList.get(i);
				roleString.append("'" + role.getRoleId() + "',");
			}
			int lastIndex = roleString.lastIndexOf(",");
			// 去掉末尾多余的逗号
			if (lastIndex >= 0) {
				roleString.delete(lastIndex, lastIndex + 1);
			}
		}
		return roleString.toString();
	}

	@Override
	public PermissionsMenu getMenuTree(String rootId) {
		BuildTree buildTree = new BuildTree();
		List<PermissionsMenu> list = this.getMenuList();
		if (list != null) {
			try {
				return buildTree.buildTree(list, rootId);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new PlatformException("构建菜单出现错误!!", ex);
			}
		}
		return null;
	}

	@Override
	public Map<String, PermissionsMenu> getMenus() {
		return menus;
	}

	@Override
	public List<PermissionsMenu> getMenuList() {
		if (menus == null || menus.size() < 1) {
			return new ArrayList<PermissionsMenu>(0);
		} else {
			return new ArrayList<PermissionsMenu>(menus.values());
		}
	}

	@Override
	public Map<String, PermissionsFunction> getFunctions() {
		return functions;
	}

	@Override
	public List<PermissionsFunction> getFunctionList() {
		if (functions == null || functions.size() < 1) {
			return new ArrayList<PermissionsFunction>(0);
		} else {
			return new ArrayList<PermissionsFunction>(functions.values());
		}
	}

	@Override
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public Map<String, PermissionsRole> getRoles() {
		return roles;
	}

	/**
	 * Reads the skin from the user row, so setUser must have been called first.
	 */
	@Override
	public String getSkin() {
		return user.getSkin();
	}

	@Override
	public PermissionsUser getUser() {
		return user;
	}

	@Override
	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	@Override
	public void setFunctions(Map<String, PermissionsFunction> functions) {
		this.functions = functions;
	}

	@Override
	public void setMenus(Map<String, PermissionsMenu> menus) {
		this.menus = menus;
	}

	/**
	 * Also needs setUser first; the skin is stored on the user object, not in this class.
	 */
	@Override
	public void setSkin(String skin) {
		user.setSkin(skin);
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
	public boolean inGroup(String groupId) {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@Deprecated
	public void setMGroups(Map<String, PermissionsGroup> groups) {
		throw new PlatformException("新的RMS系统不支持此操作!", NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Same as getMenuTree(rootId) but over a caller-supplied list; a null list gives null.
	 */
	public PermissionsMenu getMenuTree(String rootId, List<PermissionsMenu> list) {
		BuildTree buildTree = new BuildTree();
		if (list != null) {
			try {
				return buildTree.buildTree(list, rootId);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new PlatformException("构建菜单出现错误!!", ex);
			}
		}
		return null;
	}

	/**
	 * Unlike getMenuList(), a null map gives null rather than an empty list.
	 */
	public List<PermissionsMenu> getMenuList(Map<String, PermissionsMenu> menus) {
		Iterator<Map.Entry<String, PermissionsMenu>> menuCollection = null;
		List<PermissionsMenu> menuList = null;
		if (menus != null) {
			menuCollection = menus.entrySet().iterator();
			menuList = new ArrayList<PermissionsMenu>();
			while (menuCollection.hasNext()) {
				menuList.add(menuCollection.next().getValue());
			}
		}
		return menuList;
	}

	/**
	 * Keys are normalised URLs as built by the loader; the value list holds every menu sharing
	 * that URL.
	 */
	public Map<String, List<PermissionsMenu>> getUriMenus() {

		return uriMenus;
	}

	public void setUriMenus(Map<String, List<PermissionsMenu>> uriMenus) {

		this.uriMenus = uriMenus;
	}
 
	@Override
	public Object getAttribute(String key) {
		if (attributes.containsKey(key)) {
			return attributes.get(key);
		} else {
			return null;
		}

	}

	@Override
	public void setAttribute(String key, Object value) {
		 attributes.put(key, value);
	}
}
