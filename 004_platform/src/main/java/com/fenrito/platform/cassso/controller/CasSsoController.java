/*
 * Exposes one endpoint that turns an account name from the single sign-on server into this
 * system's account by delegating to an ICasSsoAccountService bean. That bean is created and
 * registered on first need.
 */
package com.fenrito.platform.cassso.controller;

import com.fenrito.platform.cassso.exception.CasSsoException;
import com.fenrito.platform.cassso.service.ICasSsoAccountService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.Toolkit;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/cassso")
public class CasSsoController {

	/**
	 * 获取单点登录服务端的用户账号对应的应用系统用户账号
	 * @param account 用户账号
	 * @return rms系统用户账号
	 * @throws CasSsoException 
	 * */
	@RequestMapping("/getuseraccount")
	@ResponseBody
	public String getUserAccount(String account) throws CasSsoException {
		try {
			ICasSsoAccountService accountService = (ICasSsoAccountService)
					Toolkit.getSpringBean("casSsoAccountService");
			// When the casSsoAccountService lookup yields null, the class name comes from the
			// sso.accountService config entry, defaulting to PlatformAccountServiceImpl. The bean
			// is registered under that name so later calls find it.
			if(accountService == null) {
				String className = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig."
						+ "sso.accountService", "com.fenrito.platform.cassso.service.impl."
						+ "PlatformAccountServiceImpl");
				BeanDefinitionBuilder bdb =  BeanDefinitionBuilder.rootBeanDefinition(className);
				accountService = (ICasSsoAccountService) Toolkit.registSpringBean("casSsoAccountService", bdb, true);
			}
			//调用相应实现的根据用户账号获取指定系统系统用户账号的方法
			return accountService.getUserAccount(account);
		} catch (Exception e) {
			// Any failure, including a bad class name, is logged with the account and rethrown
			// wrapped.
			LoggerUtil.error(CasSsoController.class, "获取单点登录服务端用户账号对应的应用系统用户账号异常 : {}", new Object[] {account});
			throw new CasSsoException("获取单点登录服务端用户账号对应的应用系统用户账号异常 : " + account, e);
		}
	}
	
	
}
