package com.fenrito.platform.util.sso.client.jws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * RPC-style SOAP contract with the authentication server. The part names arg0 to arg3 and the
 * method names make up the wire format, so renaming them or reordering parameters breaks calls
 * against the server's WSDL. Every operation takes the application id first, then the
 * authentication-server user id. Operations that change data report the outcome through
 * `AsOperateResult`, not exceptions. Lookups return wrapper arrays, whose `getItem()` never
 * returns null.
 */
@WebService(name = "AuthenticationServerFacade", targetNamespace = "http://www.fenrito.com/platform/util/sso/client/jws")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public abstract interface AuthenticationServerFacade
{
	/**
	 * 为指定应用的用户建立编号之间的关系.
	 * @param applicationId 应用程序编号
	 * @param asUserId 认证服务器的用户编号
	 * @param localUserId 应用程序的用户编号
	 * @return 操作结果
	 */
	@WebMethod
	@WebResult(partName = "return")
	public abstract AsOperateResult buildRelation(@WebParam(name = "arg0", partName = "arg0") String applicationId, @WebParam(name = "arg1", partName = "arg1") String asUserId, @WebParam(name = "arg2", partName = "arg2") String localUserId);
	
	
	/**
	 * 修改指定应用、指定用户的密码.
	 * @param applicationId 指定的应用编号
	 * @param asUserId 指定的应用用户编号
	 * @param oldPassword 用户原始密码
	 * @param newPassword 用户新密码
	 * @return 操作结果
	 */
	@WebMethod
	@WebResult(partName = "return")
	public abstract AsOperateResult updatePassword(@WebParam(name = "arg0", partName = "arg0") String applicationId, @WebParam(name = "arg1", partName = "arg1") String asUserId, @WebParam(name = "arg2", partName = "arg2") String oldPassword, @WebParam(name = "arg3", partName = "arg3") String newPassword);
	
	/**
	 * 返回用户对应的所有用户组数据
	 * @param applicationId 指定的应用编号
	 * @param asUserId 指定的应用用户编号
	 * @return 用户对应的所有用户组数据组
	 */
	@WebMethod
	@WebResult(partName = "return")
	public abstract PermissionsGroupArray findUserGroups(@WebParam(name = "arg0", partName = "arg0") String applicationId, @WebParam(name = "arg1", partName = "arg1") String asUserId);
	
	/**
	 * 返回用户对应的所有角色数据
	 * @param applicationId 指定的应用编号
	 * @param asUserId 指定的应用用户编号
	 * @return 用户对应的所有角色数据组
	 */
	@WebMethod
	@WebResult(partName = "return")
	public abstract PermissionsRoleArray findUserRoles(@WebParam(name = "arg0", partName = "arg0") String applicationId, @WebParam(name = "arg1", partName = "arg1") String asUserId);
	
	/**
	 * 返回用户解析的所有菜单数据
	 * @param applicationId 指定的应用编号
	 * @param asUserId 指定的应用用户编号
	 * @return 用户对应的所有菜单数据组
	 */
	@WebMethod
	@WebResult(partName = "return")
	public abstract PermissionsMenuArray findUserMenus(@WebParam(name = "arg0", partName = "arg0") String applicationId, @WebParam(name = "arg1", partName = "arg1") String asUserId);
	
	/**
	 * 返回用户对应的所有业务功能数据
	 * @param applicationId 指定的应用编号
	 * @param asUserId 指定的应用用户编号
	 * @return 用户对应的所有业务功能数据组
	 */
	@WebMethod
	@WebResult(partName = "return")
	public abstract PermissionsFunctionArray findUserFunctions(@WebParam(name = "arg0", partName = "arg0") String applicationId, @WebParam(name = "arg1", partName = "arg1") String asUserId);
	
	/**
	 * 返回用户在认证服务器上的信息
	 * @param applicationId 指定的应用编号
	 * @param asUserId 指定的应用用户编号
	 * @return 认证服务器用户信息
	 */
	@WebMethod
	@WebResult(partName = "return")
	public abstract AuthenticationServerUser getUserInfo(@WebParam(name = "arg0", partName = "arg0") String applicationId, @WebParam(name = "arg1", partName = "arg1") String asUserId);
}
