/*
 * Implements the single sign-on client callbacks for the local application: the SSO identity is
 * used as the local id unchanged, a missing local user is refused with a PlatformException, and a
 * logon loads the user's permissions into a new ActionHelper. The constructor builds the list of
 * login adapters from configuration. onLogon stores the helper in the session and auditor, calls
 * each adapter's onLogin, and then sets the skin path. The permissions loader class and instance
 * are static and created lazily on first use, so all instances share one loader.
 */
package com.fenrito.platform.util.authentication;

import com.fenrito.platform.system.ISystemLoginAdapter;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.RequestUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.log.LogLevel;
import com.fenrito.platform.util.log.SystemLogger;
import com.fenrito.platform.util.permissions.IPermissionsLoader;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.sso.client.IProtectableApplication;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IProtectableApplication的标准实现
 */
public class StdProtectableApplicationImpl implements IProtectableApplication {

	private static final SystemLogger log = SystemLogger.getInstance();
	
	//用户登陆机制集合
	private List<ISystemLoginAdapter> loginAdapter = new ArrayList<ISystemLoginAdapter>();
	
	/** 加载类 */
	private static Class PERMISSIONS_LOADDER_CLASS = null;

	/** 权限加载程序 */
	private static IPermissionsLoader PERMISSIONS_LOADDER = null;
	
	/**
	 * Adapters are loaded once per instance at construction; a configuration error here aborts
	 * construction with a PlatformException.
	 */
	public StdProtectableApplicationImpl() {
		loadSystemLoginAdapter();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenrito.platform.util.sso.client.IProtectableApplication#getLocalUserId
	 * (java.lang.String, java.lang.String,
	 * javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public String getLocalUserId(String asUserId, String userName, HttpServletRequest request,
			HttpServletResponse response) {
		return asUserId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenrito.platform.util.sso.client.IProtectableApplication#notExistsLocalUser
	 * (java.lang.String, java.lang.String, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void notExistsLocalUser(String asUserId, String userName, HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		// Always throws, so any SSO user without a local account is refused access.
		throw new PlatformException("您没有访问系统的权限！");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenrito.platform.util.sso.client.IProtectableApplication#onLogon(java
	 * .lang.String, java.lang.String, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void onLogon(String asUserId, String localId, HttpServletRequest request, HttpServletResponse response) {
		// 加载用户权限
		ActionHelper helper = loadPermissions(localId);
		if (null != helper) {
			// 记录IP地址
			helper.setIp(RequestUtils.getRemoteAddr(request));
			// The session helper and auditor info are set before the adapters run, so onLogin
			// callbacks execute after the user is registered in the session.
			request.getSession().setAttribute("helper", helper);
			ActionHelperAuditor.getInstance().setAuditorInfo(helper);

			// 记录系统认证日志信息
			log.info(String.format("用户[%1$s]通过认证,登陆系统", helper.getName()), LogLevel.MESSAGE);

			loginAdapter(); //调用登陆机制方法

			// 初始化皮肤路径
			initSkinPath(request, helper);
		} else {
			throw new PlatformException("无效的用户信息[" + asUserId + "]，无法为其加载权限信息!");
		}

	}

	/**
	 * 加载用户信息
	 * 
	 * @param localId 本地用戶ID
	 * @return
	 */
	private ActionHelper loadPermissions(String localId) {
		// Obtaining the loader can throw when the configured class cannot be loaded or
		// instantiated, or does not implement IPermissionsLoader.
		IPermissionsLoader loader = getPermissionsLoader();

		// 2.加载用户信息
		ActionHelper helper = new ActionHelper();

		// 2.1加载用户权限
		helper.setUserPermissions(loader.load(localId, Configuration.getProperty("system.id", "")));

		// 2.2解析用户ORGID
		String orgid = helper.getOrgId();

		// The org id is read only after the permissions are set on the helper, and it is stored
		// trimmed under ORGID in the permission attributes.
		helper.getUserPermissions().getAttributes().put("ORGID", StringUtils.trim(orgid));

		return helper;
	}

	/**
	 * 获取用户权限信息加载接口
	 * 
	 * @return
	 */
	private static IPermissionsLoader getPermissionsLoader() {
		// 1.加载类
		if (PERMISSIONS_LOADDER_CLASS == null) {
			// The class is resolved once from permission.loader and cached in a static field, so
			// later calls skip the configuration lookup.
			String className = Configuration.getProperty("permission.loader",
					"com.fenrito.platform.util.permissions.DefaultPermissionsLoader");

			PERMISSIONS_LOADDER_CLASS = BeanUtils.loadClass(className);
			if (null == PERMISSIONS_LOADDER_CLASS) {
				throw new NullPointerException(String.format("无法加载指定的权限加载程序[%1$s]", className));
			}
		}

		// The instance is cached separately from the class, so a failed instantiation keeps the
		// class cached and is retried on the next call. The type check turns a misconfigured class
		// into a PlatformException rather than a ClassCastException.
		if (PERMISSIONS_LOADDER == null) {
			Object o = BeanUtils.loadInstance(PERMISSIONS_LOADDER_CLASS);
			if (null == o) {
				throw new NullPointerException(String.format("不能实例化权限加载程序[%1$s]", PERMISSIONS_LOADDER_CLASS.getName()));
			}
			if (!(o instanceof IPermissionsLoader)) {
				throw new PlatformException(
						"指定的权限加载程序[" + PERMISSIONS_LOADDER_CLASS.getName() + "]并没有实现IPermissionsLoader接口");
			}
			PERMISSIONS_LOADDER = (IPermissionsLoader) o;
		}

		return PERMISSIONS_LOADDER;
	}
	
	/**
	 * 加载系统登陆机制
	 */
	protected void loadSystemLoginAdapter(){
		// Loading is on unless the flag is set to other text; Boolean.valueOf treats anything but
		// "true", ignoring case, as false.
		String loadFlag = Configuration.getProperty("system.load.user.other.config", "true");//是否加载
		if(Boolean.valueOf(loadFlag)){
			List<String> list = Configuration.getPropertyList("system.user.otherinfo.loader", "com.fenrito.platform.system.core.UserSystemConfigHandler",",");
			if (BeanUtils.emptyCollection(list)) {
				return;
			}
			try {
				for(String className : list){
					// Each comma-separated name is trimmed and instantiated, and objects that are
					// not ISystemLoginAdapter are skipped without notice. List order decides the
					// order in which the adapters later run.
					Object obj = BeanUtils.loadIntstanceByClass(className.trim());
					if (obj instanceof ISystemLoginAdapter) {
						ISystemLoginAdapter adapter = (ISystemLoginAdapter)obj;
						loginAdapter.add(adapter);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				log.error("载入系统配置[system.user.otherinfo.loader]出错:"+e.getMessage());
				// Any exception stops loading the remaining names and is rethrown wrapped, so the
				// constructor fails.
				throw new PlatformException("载入系统配置[system.user.otherinfo.loader]出错!", e);
			}
		}
	}
	
	/**
	 * Runs each adapter's onLogin in list order. If a failing adapter reports throwException, the
	 * loop stops and the exception propagates, so the remaining adapters are skipped. Other
	 * failures are only logged and the loop continues.
	 */
	protected void loginAdapter(){
		for(ISystemLoginAdapter adapter : loginAdapter){
			try {
				adapter.onLogin();
			} catch (Exception e) {
				if(adapter.throwException()){
					throw new PlatformException(adapter.getDescription()+"执行onLogin出错", e);
				}else{
					log.error(adapter.getDescription()+"执行onLogin出错");
				}
			}
		}
	}
	
	/**
	 * Applies the same failure rule as loginAdapter, but to onLogout.
	 */
	protected void logoutAdapter(){
		for(ISystemLoginAdapter adapter : loginAdapter){
			try {
				adapter.onLogout();
			} catch (Exception e) {
				if(adapter.throwException()){
					throw new PlatformException(adapter.getDescription()+"执行onLogout出错", e);
				}else{
					log.error(adapter.getDescription()+"执行onLogout出错");
				}
			}
		}
	}
	
	/**
	 * 初始化皮肤路径
	 * 
	 * @param request 请求
	 * @param helper 操作辅助类
	 */
	public void initSkinPath(HttpServletRequest request, ActionHelper helper) {
		if (helper != null && helper.getUserPermissions() != null) {
			String oldSkin = (String) request.getSession().getAttribute("SKIN_PATH");
			String skin = helper.getUserPermissions().getSkin();
			// An empty skin falls back to "default"; with context path /app and no skin, the
			// result is /app/skins/default.
			skin = request.getContextPath() + "/skins/" + (StringUtils.isEmpty(skin) ? "default" : skin);
			// The session is written only when the path differs from the one already stored.
			if (!skin.equals(oldSkin)) {
				request.getSession().setAttribute("SKIN_PATH", skin);
			}
		}
	}
}
