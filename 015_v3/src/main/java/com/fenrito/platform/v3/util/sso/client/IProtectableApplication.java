package com.fenrito.platform.v3.util.sso.client;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 能接入统一认证的应用系统可实现此接口，此接口提供登录后的处理操作
 * 
 */
public interface IProtectableApplication {

	/**
	 * 当用户登录成功时触发的事件，用于自定义后续业务处理
	 * 
	 * @param userId
	 *            ：验证成功后统一认证平台返回的用户账号
	 * @param ticket
	 *            :ticket信息
	 * @param request
	 *            :用户请求信息
	 * @param response
	 *            :响应客户端
	 */
	public abstract void onLogon(String userId, String ticket,HttpServletRequest request, HttpServletResponse response);

	/**
	 * 获取统一认证用户在本地应用系统中对应的用户ID
	 * 
	 * @param userId
	 *            ：验证成功后统一认证平台返回的用户号码
	 * @param ticket
	 *            :ticket信息
	 * @param request
	 *            :用户请求信息
	 * @param response
	 *            :响应客户端
	 */
	public abstract String getLocalUserId(final String userId,final String ticket, final HttpServletRequest request,	final HttpServletResponse response);

	/**
	 * 当用户在本地应用系统中不存在时的处理
	 * 
	 * @param userId
	 * @param ticket
	 * @param request
	 * @param response
	 */
	public abstract void notExistsLocalUser(final String userId,final String ticket, final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException;
}
