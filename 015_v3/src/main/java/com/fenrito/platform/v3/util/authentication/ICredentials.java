package com.fenrito.platform.v3.util.authentication;

import com.fenrito.platform.v3.util.helper.Implementable;

/**
 * 定义凭证的接口，该接口的实现类，放置用户登陆验证的信息，例如用户名、密码等
 * 
 *
 */
public interface ICredentials extends Implementable{
	
	/**
	 * 设置凭证信息
	 * 
	 * @param user 用户ID
	 * @param password 密码
	 */
	void set(String user, String password);
}
