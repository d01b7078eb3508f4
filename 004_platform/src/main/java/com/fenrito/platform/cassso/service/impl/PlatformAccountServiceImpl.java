/*
 * Resolves a single sign-on account by reading its user id from the CACHE_USER_ACCOUNT_REL cache
 * and loading that user. It returns the same account string only when the user exists and is
 * flagged valid.
 */
package com.fenrito.platform.cassso.service.impl;

import com.fenrito.platform.cassso.exception.CasSsoException;
import com.fenrito.platform.cassso.service.ICasSsoAccountService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.soa.rpc.ICache;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 单点登录业务
 */
public class PlatformAccountServiceImpl implements ICasSsoAccountService {
	/** 用户业务接口对象 */
	@Autowired
	private IUserService userService;

	@Override
    public String getUserAccount(String account) throws CasSsoException {
		try {
			ICache cache = Toolkit.getBean("CacheBean", ICache.class);
			String yhid = (String)cache.getCache("CACHE_USER_ACCOUNT_REL", account);
			Map<String, Object> userEntityMap = userService.findUserById(yhid);
			// A missing user record, or an SFYX value of 0, yields null rather than an exception.
			if(CollectionUtils.isEmpty(userEntityMap) || 0 == MapUtils.getInt(userEntityMap, "SFYX")){
				return null;
			}
			return account;
		} catch (Exception e) {
			// Errors from the cache or the user service are logged and wrapped, so callers see
			// only CasSsoException.
			LoggerUtil.error(PlatformAccountServiceImpl.class, "获取单点登录服务端用户账号对应"
					+ "的应用系统用户账号异常 : {}", new Object[] {account});
			throw new CasSsoException("获取单点登录服务端用户账号对应的应用系统用户账号异常 : " + account, e);
		}
}

}
