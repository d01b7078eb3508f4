package com.fenrito.platform.util.permissions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 权限体系缓存
 * @ClassName : UserPermissionsCache
 */
public class UserPermissionsCache{

	/**
	 * Static, so shared by every caller. Keys are userId###systemId; for example, u1 and s1 give
	 * u1###s1. Ids containing ### can make two different pairs share a key.
	 */
	private static final Map<String,IUserPermissions> CACHE = Collections.synchronizedMap(new HashMap<String,IUserPermissions>());
	/**
	 * 使用前缀分割各子系统缓存的权限体系信息
	 */
	public static final String SEPARATOR = "###";
	private static UserPermissionsCache INSTANCE = null;
	/**
	 * 私有构造方法，避免外部调用
	 */
	private UserPermissionsCache(){};
	/**
	 * 获取缓存实例
	 * @return UserPermissionsCache
	 */
	public static UserPermissionsCache getInstance(){
		if(null == INSTANCE){
			INSTANCE = new UserPermissionsCache();
		}
		return INSTANCE;
	}
	/**
	 * 根据用户ID和所属子系统查找用户权限
	 * @param userId
	 * @param systemId
	 * @return IUserPermissions
	 */
	 public IUserPermissions find(String userId, String systemId){
		 return CACHE.get(userId+SEPARATOR+systemId);
	 }
	 
	 /**
	  * 将用户权限数据保存到缓存中
	  * @param userId
	  * @param systemId
	  * @param permissions
	  * @return void
	  */
	 public void put(String userId, String systemId,IUserPermissions permissions){
		 CACHE.put(userId+SEPARATOR+systemId, permissions);
	 }
}
