/*
 * Login validation for single sign-on. A user passes when the account is non-empty, whatever the
 * password is, and every verification code is accepted.
 */
package com.fenrito.platform.cassso.service.impl;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.login.exception.LoginException;
import com.fenrito.platform.login.service.IValidateService;

/**
 * 单点登录TGT登录信息验证
 */
public class CasSsoValidateServiceImpl implements IValidateService{

	@Override
	public boolean validateUser(String account, String password) throws LoginException{
		boolean flag = true;
		if(StringUtils.isEmpty(account)){
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean validateCode(String inputVCode, String sessionVCode) throws LoginException {
		return true;
	}

}
