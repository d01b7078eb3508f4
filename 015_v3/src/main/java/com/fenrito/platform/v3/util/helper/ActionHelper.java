/*
 * Wraps one logged-in user's permissions object and client IP, exposing instance getters that pass
 * through to the user and menus held by that permissions object. Static helpers find the current
 * user through the ActionHelperAuditor singleton, either via its bound ActionHelper or via the
 * "LOGIN_USER" entry of its platform info map. They return an empty string when no user is stored
 * and null when the lookup throws. A static synchronized map acts as a process-wide attribute
 * store.
 */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.permissions.IUserPermissions;
import com.fenrito.platform.v3.util.permissions.PermissionsMenu;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ActionHelper implements Serializable {
	private static final Logger log = Logger.getLogger(ActionHelper.class);
	private static final long serialVersionUID = -7859768180668511355L;
	/**
	 * Static, so it is shared by every instance and thread and is not part of an instance's
	 * serialized state.
	 */
	private static Map<String, Object> CACHE = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Must be set before any instance getter is called, since those dereference it and its user
	 * without a null check.
	 */
	private IUserPermissions userPermissions = null;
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
	public String getOrgId(){
		return userPermissions.getUser().getOrgid();
	}

	public String getYhcw(){
		return userPermissions.getUser().getYhcw();
	}
	/**
	 * 获取当前用户权限
	 * 
	 * @return
	 */
	public IUserPermissions getUserPermissions() {
		return userPermissions;
	}
	
	public void setUserPermissions(IUserPermissions userPermissions) {
		this.userPermissions = userPermissions;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * 获取用户级别
	 * 
	 * @return
	 */
	public static String getYhjb() {
		try {
			// Any exception along this chain, such as a missing helper or user, is printed and
			// turns into a null result.
			return ActionHelperAuditor.getInstance().getActionHelper().getUserPermissions().getUser().getYhjb();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获得登录用户的ORGID，部门缓存中有SJQX时优先使用SJQX
	 * @return
	 */
	public static String getShareOrgId() {
		try {
			UserVO user=(UserVO)ActionHelperAuditor.getInstance().getNewPlatformInfo().get("LOGIN_USER");
			// Stays empty when no login user is stored, so an empty string means no user while
			// null means the lookup failed.
			String orgId = "";
			if(null!=user){
				DeptCache deptCache = (DeptCache)Toolkit.getSpringBean( DeptCache.class );
				// A non-empty "SJQX" value in the department cache entry for the user's getBmbh
				// key takes priority. For example, an entry with SJQX="A01" yields "A01", while a
				// missing entry or an empty value falls back to getOrgid.
				Map<String, Object> userOfDept = deptCache.getCache( user.getBmbh() );
				if(null!=userOfDept
						&&userOfDept.containsKey("SJQX")
						&&StringUtils.isNotEmpty(userOfDept.get("SJQX"))){
					orgId = userOfDept.get("SJQX").toString();
				}else{
					orgId = user.getOrgid();
				}
			}
			return orgId;
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getShareOrgId()获得登录ORGID："+e.getMessage());
		}
		return null;
	}
	
	public static String getOrgName() {
		try {
			// Reads the user from the auditor's platform info map rather than from an
			// ActionHelper's permissions.
			UserVO user=(UserVO)ActionHelperAuditor.getInstance().getNewPlatformInfo().get("LOGIN_USER");
			return user==null?"":user.getBmmc();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getShareOrgName()获得登录OrgName："+e.getMessage());
		}
		return null;
	}

	public static String getShareName() {
		try {
			UserVO user=(UserVO)ActionHelperAuditor.getInstance().getNewPlatformInfo().get("LOGIN_USER");
			return user==null?"":user.getYhmc();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getSharedName()获得登录用户名称："+e.getMessage());
		}
		return null;
	}
	
	public List<PermissionsMenu> getMenus() {
		return userPermissions.getMenuList();
	}

	public PermissionsMenu getMenu(String id) {
		return userPermissions.getMenuTree(id);
	}
	
	public static String getShareId() {
		try {
			UserVO user=(UserVO)ActionHelperAuditor.getInstance().getNewPlatformInfo().get("LOGIN_USER");
			return user==null?"":user.getYhid();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getSharedId()获得登录用户ID:"+e.getMessage());
		}
		return null;
	}
	
	public static String getShareDataLimit() {
		try {
			// Unlike the other shared getters, this goes through the bound ActionHelper's
			// permissions and reads the user's getSjqx value; the exception text is not logged.
			return ActionHelperAuditor.getInstance().getActionHelper().getDataLimit();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getSharedDataLimit()获得登录用户的数据权限!");
		}
		return null;
	}
	
	public static void setAttribute(String key, Object value) {
		// Replaces any earlier value under the same key; nothing here ever removes entries.
		CACHE.put(key, value);
	}
	
	public static Object getAttribute(String key) {
		// Yields null both for an absent key and for a key stored with a null value.
		if(CACHE.containsKey(key)) return CACHE.get(key); 
		return null;
	}
	
	public static String getShareDepartment() {
		try {
			UserVO user=(UserVO)ActionHelperAuditor.getInstance().getNewPlatformInfo().get("LOGIN_USER");
			return user==null?"":user.getBmbh();
		} catch (Exception e) {
			log.error("无法使用ActionHelper.getShareDepartment()获得登录用户的部门编号:"+e.getMessage());
		}
		return null;
	}
	
}
