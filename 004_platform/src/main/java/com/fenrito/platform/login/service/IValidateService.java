package com.fenrito.platform.login.service;

import com.fenrito.platform.login.exception.LoginException;

/**
 * 登录验证服务（账号密码、验证码），实现类由配置 savecheck.login.validateclass 指定
 */
public interface IValidateService {

	/**
	 * 验证账号和密码
	 * @param account 账号
	 * @param password 密码（明文）
	 * @return 是否通过
	 * @throws LoginException
	 */
	public boolean validateUser(String account, String password) throws LoginException;

	/**
	 * 验证验证码
	 * @param inputVCode 输入的验证码
	 * @param sessionVCode session中生成的验证码
	 * @return 是否通过
	 * @throws LoginException
	 */
	public boolean validateCode(String inputVCode, String sessionVCode) throws LoginException;
}
