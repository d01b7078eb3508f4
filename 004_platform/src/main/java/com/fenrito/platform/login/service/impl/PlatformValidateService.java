/*
 * Default IValidateService: a password is checked by encrypting it with the configured algorithm,
 * MD5 unless set, and comparing it with the hash cached for the account, and a captcha by
 * comparing it with the session's code. Failures inside either check are logged and rethrown as
 * LoginException.
 */
package com.fenrito.platform.login.service.impl;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.login.exception.LoginException;
import com.fenrito.platform.login.service.IValidateService;
import com.fenrito.platform.soa.rpc.ICache;

import org.springframework.stereotype.Component;

/**
 * 平台默认验证
 */
@Component
public class PlatformValidateService implements IValidateService{
	
	@Override
	public boolean validateUser(String account, String password)throws LoginException {
		try {
			boolean flag = false;
			if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
				flag = false;
			} else {
				//按配置的算法加密输入的密码，再与缓存中的密码比较
				String config = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.savecheck.login.algorithm","MD5");
				String encryptPassword = PasswordHelper.encryptString(password, config);
				ICache cache = Toolkit.getBean("CacheBean", ICache.class);
				// Cached hashes live in CACHE_USER_LOGIN under the account followed by #1; a
				// missing or empty entry fails the check.
				String key = account + "#1";
				String realPWD = (String)cache.getCache("CACHE_USER_LOGIN",key);
				if (StringUtils.isNotEmpty(realPWD) && encryptPassword.equals(realPWD)) {
					flag = true;
				}
			}
			return flag;
		}catch(Exception ex){
			LoggerUtil.error(getClass(), "验证用户帐号和密码异常:", ex);
			throw new LoginException("验证用户帐号和密码异常:", ex);
		}
	}
	@Override
	public boolean validateCode(String inputVCode, String sessionVCode)throws LoginException {
		try {
			boolean flag = true;
			// Only the input is trimmed; the comparison ignores case, and a null session code
			// fails.
			if (StringUtils.isEmpty(inputVCode) || !inputVCode.trim().equalsIgnoreCase(sessionVCode)){
				flag = false;
			}
			return flag;
		} catch (Exception ex) {
			LoggerUtil.error(getClass(),"验证验证码异常:", ex);
			throw new LoginException("验证验证码异常:", ex);
		}
	}
	
}
