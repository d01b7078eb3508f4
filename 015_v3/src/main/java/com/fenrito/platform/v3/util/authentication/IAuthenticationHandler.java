/*
 * Contract for a pluggable authenticator: AuthenticationAction instantiates the configured
 * implementation and treats a null ActionHelper returned by authenticate as a failed login.
 */
package com.fenrito.platform.v3.util.authentication;

import com.fenrito.platform.v3.util.exception.AuthenticationException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.Implementable;

public interface IAuthenticationHandler extends Implementable {

	/**
	 * 认证创建用户的操作，并构建该用户的信息，例如菜单等信息
	 * 
	 * @param credentials
	 * @return
	 */
	ActionHelper authenticate(ICredentials credentials) throws AuthenticationException;	

	/**
	 * 判断是否支持该凭证
	 * @param credentials
	 * @return
	 */
	boolean supports(ICredentials credentials);
}
