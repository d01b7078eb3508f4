/*
 * Holds the logged-in user's permission object and login IP, and exposes the user's fields by
 * delegating to that object's user record. The static "share" methods fetch the current helper
 * from ActionHelperAuditor's singleton and read one field, returning null (or false) when any step
 * throws. Menu permissions are a set of menu numbers, built from the menu tree on the first
 * getMenu call, and hasMenuPermission checks against that set. A static map, shared by every
 * instance, serves as a simple key-value cache.
 */
package com.fenrito.platform.util.helper;

import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.permissions.IUserPermissions;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>功能概要</p>封装系统权限信息类
 */
public class ActionHelper implements Serializable {

	private static final Logger log = Logger.getLogger(ActionHelper.class);

	private static final long	serialVersionUID	= -7859768180668511355L;
	
	/**
	 * Static, so one map is shared by all users and threads; the synchronized wrapper makes each
	 * put or get lock the map.
	 */
	private static Map<String, Object> CACHE = Collections.synchronizedMap(new HashMap<String, Object>());
	
	/**
	 * Must be set before any instance getter is called, since they dereference it directly and
	 * throw NullPointerException while it is null.
	 */
	private IUserPermissions userPermissions = null;
	
	/**
	 * 登录IP
	 */
	private String ip = null;

	public String getSkin() {
		return userPermissions.getSkin();
	}

	public void setSkin(String skin) {
		userPermissions.setSkin(skin);
	}

	public String getDepartment() {
		return userPermissions.getUser().getDepartment();
	}

	public String getDataLimit() {
		return userPermissions.getUser().getSjqx();
	}
	public String getId() {
		return userPermissions.getUser().getId();
	}
	
	public String getJob() {
		return userPermissions.getUser().getJob();
	}

	public String getMobile() {
		return userPermissions.getUser().getMobile();
	}

	public String getName() {
		return userPermissions.getUser().getName();
	}
	
	public String getTelephone() {
		return userPermissions.getUser().getTelephone();
	}
	
	public String getOrgId() {
		return userPermissions.getUser().getOrgid();
	}

	public String getYhcw() {
		return userPermissions.getUser().getYhcw();
	}

	/**
	 * 获得登录用户信息对象
	 * @return
	 */
	public IUserPermissions getUserPermissions() {
		return userPermissions;
	}
	/**
	 * 设置登录用户信息
	 * @param userPermissions
	 */
	public void setUserPermissions(IUserPermissions userPermissions) {
		this.userPermissions = userPermissions;
	}
	
	/**
	 * 获得登录IP
	 * @return
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * 设置登录ip
	 * @param ip
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * 说明：获取用户的用户角色
	 *
	 * @return
	 */
	public static String getYhjb() {
		try {
			// Any failure along the chain, such as no current helper or no user record, prints the
			// stack trace and yields null instead of logging.
			return ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions().getUser().getYhjb();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	/**
	 * 说明：得到登录用户所在的Organization
	 *
	 * @return
	 */
	public static String getShareOrgId() {
		try {
			return ActionHelperAuditor.getInstance().getActionHelper().getOrgId();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getShareOrgId()获得登录ORGID："+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * 返回登录用户所在组织的组织名称
	 *
	 * @return
	 */
	public static String getOrgName() {
		try {
			// A failed org-id lookup returns null rather than throwing, so null is then passed on
			// as the org id.
			return JDBCUsersCache.getInstance().getOrgName(getShareOrgId());
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getShareOrgName()获得登录OrgName："+e.getMessage());
			return null;
		} 
	}
	
	
	/**
	 * 说明：得到登录用户的姓名
	 *
	 * @return
	 */
	public static String getShareName() {
		try {
			return ActionHelperAuditor.getInstance().getActionHelper().getName();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getSharedName()获得登录用户名称："+e.getMessage());
			return null;
		} 
	}
	
	
	/**
	 * 获得登录用户权限下级菜单列表
	 * @return
	 */
	public List<PermissionsMenu> getMenus() {
		return userPermissions.getMenuList();
	}
	
	/**
	 * 获得登录用户指定父菜单权限下级菜单列表，首次调用时构建权限菜单缓存
	 * @param id
	 * @return
	 */
	public PermissionsMenu getMenu(String id){
		PermissionsMenu menuTree = userPermissions.getMenuTree(id);
		// The set is filled only once, from the tree of the id given on the first call; later
		// calls with other ids return their trees without adding to it.
		if (menuNu == null) {
			menuNu = new HashSet<String>();
			buildMenuPermissionCatch(menuTree);
		}
		return menuTree;
	}
	
	/**
	 * Stays null until getMenu is first called, so hasMenuPermissionByMenuNu throws before then
	 * and the static hasMenuPermission returns false.
	 */
	private Set<String> menuNu = null;
	
	/**
	 * 构建权限菜单缓存
	 */
	private void buildMenuPermissionCatch(PermissionsMenu menuTree) {
		// Walks the tree depth first and visits children even under a node that is not valid. For
		// example, root A valid "1", child B valid "0", grandchild C valid "1" gives the set {A,
		// C}.
		if (menuTree != null) {
			if ("1".equals(menuTree.getValid())) {
				menuNu.add(menuTree.getCdxh());
			}
			if (menuTree.hasChildrens()) {
				for (PermissionsMenu permissionsMenu : menuTree.getChildrens()) {
					buildMenuPermissionCatch(permissionsMenu);
				}
			}
		}
	}
	
	/**
	 * 判断当前登录用户是否有指定编号的菜单权限，有权限返回true，没有返回false
	 * @param menuNu 菜单编号
	 * @return
	 */
	public static boolean hasMenuPermission(String menuNu) {
		try {
			// Any exception, including a set not yet built, is logged and reported as no
			// permission.
			return ActionHelperAuditor.getInstance().getActionHelper().hasMenuPermissionByMenuNu(menuNu);
		} catch (Exception e) {
			log.error("无法使用ActionHelper.hasMenuPermission()获得登录用户菜单权限:"+e.getMessage());
			return false;
		} 
	}
	
	public boolean hasMenuPermissionByMenuNu(String menuNu) {
		// Exact string match on the menu number; a null argument is passed straight to contains on
		// the HashSet.
		return this.menuNu.contains(menuNu);
	}

	/**
	 * 说明：得到登录用户的ID
	 *
	 * @return
	 */
	public static String getShareId() {
		try {
			return ActionHelperAuditor.getInstance().getActionHelper().getId();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getSharedId()获得登录用户ID:"+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * 获取当前用户的数据权限
	 *
	 * @return
	 */
	public static String getShareDataLimit() {
		try {
			return ActionHelperAuditor.getInstance().getActionHelper().getDataLimit();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getSharedDataLimit()获得登录用户的数据权限!");
			return null;
		}
	}
	
	/**
	 * 缓存
	 *
	 * @param key
	 * @param value
	 */
	public static void setAttribute(String key, Object value) {
		CACHE.put(key, value);
	}
	
	/**
	 * 取出缓存
	 *
	 * @param key
	 * @return
	 */
	public static Object getAttribute(String key) {
		// Returns null both for a missing key and for a key stored with a null value.
		if (CACHE.containsKey(key)) {
			return CACHE.get(key);
		}
		return null;
	}
	
	/**
	 * 获得登录用户部门编号
	 * @return
	 */
	public static String getShareDepartment() {
		try {
			return ActionHelperAuditor.getInstance().getActionHelper().getDepartment();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getShareDepartment()获得登录用户的部门编号:"+e.getMessage());
			return null;
		} 
	}
}
