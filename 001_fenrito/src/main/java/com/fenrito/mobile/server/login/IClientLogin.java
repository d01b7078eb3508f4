package com.fenrito.mobile.server.login;

import com.fenrito.platform.util.exception.PlatformException;

import java.util.Date;

/**
 * 客户端登录接口
 */
public interface IClientLogin {
	
	/**
	 * 用户进行登陆认证
	 * 
	 * @param userId
	 *            用户ID
	 * @return 登录结果JSON字符串
	 * @throws PlatformException
	 *             异常信息
	 */
	String authenticate(String userId, String passWord,Date syncDate, String clientType)
			throws PlatformException;

	/**
	 * 移动客户端修改用户密码
	 * 
	 * @param userId
	 *            用户ID
	 * @param oldPass
	 *            当前旧密码
	 * @param newPass
	 *            要修改的新密码
	 * @return 修改密码操作完成结果信息
	 * @throws PlatformException
	 *             操作过程异常信息
	 */
	String modifyUserPass(String userId,String oldPass,String newPass) throws PlatformException;
}
