package com.fenrito.platform.util.sso.client;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 可保护的应用接口。我的理解是：如果你的应用程序需要使用
 * SOAINBOX进行保护，那么你的应用应该实现这个接口来获得
 * SOAINBOX相关事件的通知。
 */
public abstract interface IProtectableApplication
{
	/**
	 * 每次post请求时都会调用该方法，SOAINBOX会告诉应用程序该用户的用户名是什么。
	 * @param applicationId	应用系统编码 如:FENRITO
	 * @param asUserId		用户编码 如:0603003
	 */
	public abstract void onLogon( String applicationId, String asUserId, HttpServletRequest request,HttpServletResponse response );

	/**
	 * 获取本地用户（本地用户：应用系统的用户）。通过提供的SOAINBOX的用户ID和应用系统ID，返回本地用户的帐号。
	 * 返回的用户帐号应该是可用的。
	 * @param applicationId	应用系统编码 如:FENRITO
	 * @param asUserId		用户编码 如:0603003
	 */
	public abstract String getLocalUserId( String applicationId, String asUserId,
										   HttpServletRequest request,HttpServletResponse response );

	/**
	 * 如果业务系统的getLocalUserId方法返回null，表示本地系统中还没有对应的本地用户，或则本地用户为停用。
	 * 这时会走notExistsLocalUser。
	 * 注意，notExistsLocalUser此时需要你写跳转代码实现跳转。
	 * <b>必须</b>在这里写代码实现页面跳转，跳转的目标页面为限制号码的页面。
	 */
	public abstract void notExistsLocalUser( String applicationId, String asUserId,
			HttpServletRequest request,HttpServletResponse response ) throws ServletException;
}
