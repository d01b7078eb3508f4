package com.fenrito.platform.login.service;

import com.fenrito.platform.login.exception.LoginException;
import com.fenrito.platform.rms.user.mode.UserVO;

import java.util.Map;

/**
 * 用户登录服务
 */
public interface ILoginService {

	/**
	 * 校验登录参数（账号、密码、验证码等），返回登录结果：msg 提示信息，登录成功时 userMap 为用户信息
	 * @param userParamMap 登录参数
	 * @return 登录结果
	 * @throws LoginException
	 */
	public Map<String, Object> getLoginInfo(Map<String, Object> userParamMap) throws LoginException;

	/**
	 * 发布登录消息，按类型通知成功或失败
	 * @param paramMap 登录参数
	 * @param xtzh 账号
	 * @param userEntityMap 用户信息
	 * @param type 消息类型，fail失败的日志,success成功的日志
	 */
	public void publishLoginMessage(Map<String, Object> paramMap, String xtzh, Map<String, Object> userEntityMap,
			String type);

	/**
	 * 密码强度：1 弱，2 中，3 强
	 * @param yhmm 密码
	 * @return 强度
	 * @throws LoginException
	 */
	public int validatePasswordStrength(String yhmm) throws LoginException;

	/**
	 * 密码是否符合配置的规则：1 符合，0 不符合
	 * @param yhmm 密码
	 * @return 结果
	 * @throws LoginException
	 */
	public int validatePasswordRule(String yhmm) throws LoginException;

	/**
	 * 密码是否过期：0 有效，1 失效
	 * @param user 用户
	 * @return 结果
	 */
	public int validatePasswordExpiration(UserVO user);

	/**
	 * 是否初始密码：1 是，0 否
	 * @param user 用户
	 * @return 结果
	 */
	public int validateInitialPassword(UserVO user);
}
