/*
 * Turns user-password credentials into an ActionHelper that holds the user's permissions.
 * authenticate returns null for unsupported credentials. Otherwise it loads the permissions loader
 * named by permission.loader, loads permissions for the user and the configured system.id, and
 * then adds the user's trimmed getOrgid value under ORGID.
 */
package com.fenrito.platform.v3.util.authentication;

import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.AuthenticationException;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.permissions.IPermissionsLoader;
import com.fenrito.platform.v3.util.resources.Configuration;

import org.apache.log4j.Logger;

public class DefaultAuthenticationHandler implements IAuthenticationHandler {

	private Logger logger = Logger.getLogger(getClass());
	
	/* (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.authentication.IAuthenticationHandler#authenticate(com.fenrito.platform.v3.util.authentication.ICredentials)
	 */
	@Override
	public ActionHelper authenticate(ICredentials credentials) throws AuthenticationException{
		// Returning null for an unsupported credential type is what sends AuthenticationAction to
		// its failure branch.
		if (!this.supports(credentials)) {
			this.logger.info("不支持对ICredentials实例的认证");
			return null;
		} else {			
			UserPasswordCredentails userPassword = (UserPasswordCredentails)credentials;
			String userId = userPassword.getUser();

			ActionHelper helper = new ActionHelper();
			// 加载权限
			String className = Configuration.getProperty("permission.loader", 
					"com.fenrito.platform.v3.util.permissions.DefaultPermissionsLoader");
			// The loader is loaded again on every call; a class or instance that cannot be loaded
			// raises NullPointerException, and a class that does not implement IPermissionsLoader
			// fails at the cast.
			Class classObject = BeanUtils.loadClass(className);
			if (null == classObject) {
				throw new NullPointerException(String.format("不能加载类[%1$s]", className));
			}
			Object o = BeanUtils.loadInstance(classObject);
			if (null == o) {
				throw new NullPointerException(String.format("不能加载实例，从[%1$s]", className));
			}
			IPermissionsLoader loader = (IPermissionsLoader)o;
			long startTime = System.currentTimeMillis();
			helper.setUserPermissions(loader.load(userId, Configuration.getProperty("system.id", "")));
			long end = System.currentTimeMillis();
			// Only the load call is timed, and the elapsed milliseconds are logged at info level.
			logger.info("加载用户菜单消耗时间为：【"+(end-startTime)+"】毫秒");
			//获取单位id
			UserVO user = UserHelper.getUser(userId);
			String orgid = user.getOrgid();
			//加入到用户权限属性中
			helper.getUserPermissions().getAttributes().put("ORGID", StringUtils.trim(orgid));
			

			return helper;
		}
	}

	/* (non-Javadoc)
	 * @see com.fenrito.platform.v3.util.authentication.IAuthenticationHandler#supports(com.fenrito.platform.v3.util.authentication.ICredentials)
	 */
	@Override
	public boolean supports(ICredentials credentials) {
		// instanceof also accepts subclasses of UserPasswordCredentails.
		return credentials instanceof UserPasswordCredentails;
	}
}
