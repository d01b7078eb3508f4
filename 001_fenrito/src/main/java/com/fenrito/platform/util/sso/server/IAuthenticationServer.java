package com.fenrito.platform.util.sso.server;

import com.fenrito.platform.util.permissions.PermissionsFunction;
import com.fenrito.platform.util.permissions.PermissionsGroup;
import com.fenrito.platform.util.permissions.PermissionsMenu;
import com.fenrito.platform.util.permissions.PermissionsRole;

import java.util.List;

/**
 * 
*    功能:  <p> 认证服务的统一接口，用户快速实现认证服务的接口</p>
 */

public interface IAuthenticationServer {
	
	public static final String RELATION_EXISTS = "platform.sso.server.relation.exists";
	
	public static final String RELATION_BUILD = "platform.sso.server.relation.build";
	
	public static final String RELATION_REBUILD = "platform.sso.server.relation.rebuild";

	public static final String LOCAL_USER_SQL = "platform.sso.server.localuser.id";
	
	public static final String PASSWORD_UPDATE_SQL = "platform.sso.server.password.update";
	
	public static final String JNDI = "platform.sso.server.database.jndi";
	/**
	 * 
	    功能:  <p>查询用户在认证服务器的信息 </p>
	 * @param applicationId 应用系统ID
	 * @param asUserId 认证服务器的用户ID
	 * @return 用户信息
	 */
	public AuthenticationServerUser getUserInfo(String applicationId,String asUserId);
	
	/**
	 * 
	    功能:  <p>建立关联关系 </p>
	 * @param applicationId 应用系统ID
	 * @param asUserId 认证服务器的用户ID
	 * @param localUserId  本应用的用户ID
	 * @return  操作结果示例
	 */
	public AsOperateResult buildRelation(String applicationId,String asUserId,String localUserId);
	
	/**
	 * 
	    功能:  <p>更改密码 </p>
	 * @param asUserId         认证服务器的用户ID
	 * @param applicationId   应用系统ID
	 * @param localUserId     本应用的用户ID
	 * @param password            新密码
	 * @return  操作结果
	 */
	public AsOperateResult updatePassword(String asUserId,String applicationId,String localUserId,String password);
	
	/**
	 * 
	    功能:  <p> 查询用户所属的组</p>
	 * @param asUserId             认证服务器的用户ID
	 * @param applicationId       应用系统ID
	 * @return  组列表
	 */
	public List<PermissionsGroup> findUserGroups(String asUserId,String applicationId);
	
	/**
	 * 
	    功能:  <p>查询用户所属的角色 </p>
	 * @param asUserId            认证服务器的用户ID
	 * @param applicationId      应用系统ID
	 * @return 角色列表
	 */
	public List<PermissionsRole> findUserRoles(String asUserId,String applicationId);
	
	/**
	 * 
	    功能:  <p>查询用户所拥有的菜单权限</p>
	 * @param asUserId        认证服务器的用户ID
	 * @param applicationId 应用系统ID
	 * @return 菜单列表
	 */
	public List<PermissionsMenu> findUserMenus(String asUserId,String applicationId);
	
	/**
	 * 
	    功能:  <p>查询用户所拥有的功能权限</p>
	 * @param asUserId           认证服务器的用户ID
	 * @param applicationId    应用系统的ID
	 * @return 功能列表
	 */
	public List<PermissionsFunction> findUserFunctions(String asUserId,String applicationId);
	
	
}
