/*
 * Acts as the SSO client callback that turns an authenticated SSO id into a local session. The SSO
 * id is used unchanged as the local id, and any user not found locally is rejected. On logon,
 * permissions come from a configurable IPermissionsLoader, which is created lazily and cached in
 * static fields. The helper is stored in the session, passed to the auditor, and followed by the
 * login adapters and the skin path. The adapter list is built once in the constructor from
 * configuration. loginAdapter and logoutAdapter walk it in configured order, and each adapter's
 * throwException decides whether its failure aborts the loop or is only logged.
 */
package com.fenrito.platform.v3.util.authentication;

import com.fenrito.platform.v3.system.ISystemLoginAdapter;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.RequestUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.log.LogLevel;
import com.fenrito.platform.v3.util.log.SystemLogger;
import com.fenrito.platform.v3.util.permissions.IPermissionsLoader;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.sso.client.IProtectableApplication;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 接口SSO认证加载权限和加载用户其他信息（已实现了IProtectableApplication）
 *
 */
public class StdProtectableApplicationImpl implements IProtectableApplication {

	private static final SystemLogger log = SystemLogger.getInstance();
	//登入适配器列表
	private List<ISystemLoginAdapter> loginAdapter = new ArrayList<ISystemLoginAdapter>();

	public StdProtectableApplicationImpl() { 
		// If adapter loading fails, this throws a PlatformException, so construction itself fails.
		loadSystemLoginAdapter();
	}
	
	/**
	 * 本地用户ID即为传入的用户ID
	 */
	@Override
	public String getLocalUserId(String asUserId, String userName,
			HttpServletRequest request, HttpServletResponse response){
		// The mapping is identity: the SSO id becomes the local id as it is.
		return asUserId;
	}
		
	/**
	 * @throws ServletException
	 */
	@Override
	public void notExistsLocalUser(String asUserId, String userName,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		// Every user reported missing locally is refused with a PlatformException, not a
		// ServletException.
		throw new PlatformException("您没有访问系统的权限！");
	}

	@Override
	public void onLogon(String asUserId, String localId, HttpServletRequest request,
			HttpServletResponse response){
		ActionHelper helper = loadPermissions(localId);//加载权限信息
		if(null != helper){
			// The IP is taken with RequestUtils.getRemoteAddr here, whereas the key login uses
			// getRemoteHost.
			helper.setIp(RequestUtils.getRemoteAddr(request));
	    	request.getSession().setAttribute("helper", helper);
		    ActionHelperAuditor.getInstance().setAuditorInfo(helper);
		    log.info(String.format("用户[%1$s]通过认证,登录系统", helper.getName()),LogLevel.MESSAGE);
		    
		    loginAdapter();//加载用户其他信息
		    initSkinPath(request, helper);//初使化皮肤样式
		}else{
		    throw new PlatformException("无效的用户信息["+asUserId+"]，无法为其加载权限信息!");
		}
	}
    
	private ActionHelper loadPermissions(String localId){
		IPermissionsLoader loader = getPermissionsLoader();
		ActionHelper helper = new ActionHelper();
		// The loader receives the local id and system.id, which is an empty string when unset.
		helper.setUserPermissions(loader.load(localId,Configuration.getProperty("system.id", "")));
		
		String orgid = helper.getOrgId();
		// ORGID is stored trimmed as an attribute, the same key the no-permission handler fills.
		helper.getUserPermissions().getAttributes().put("ORGID", StringUtils.trim(orgid));
		return helper;
	}
    
	/**
	 * The class and the instance are cached separately in static fields shared by every instance,
	 * so permission.loader is read only once per class load.
	 */
	private static Class PERMISSIONS_LOADDER_CLASS = null;    
	private static IPermissionsLoader PERMISSIONS_LOADDER = null; 
	private static IPermissionsLoader getPermissionsLoader(){
		if(PERMISSIONS_LOADDER_CLASS == null){
			String className = Configuration.getProperty("permission.loader", "com.fenrito.platform.v3.util.permissions.DefaultPermissionsLoader");
			PERMISSIONS_LOADDER_CLASS = BeanUtils.loadClass(className);            
	        if(null == PERMISSIONS_LOADDER_CLASS) {
	        	throw new NullPointerException(String.format("无法加载指定的权限加载程序[%1$s]", className));
	        }
		}
		if(PERMISSIONS_LOADDER == null){
			Object o = BeanUtils.loadInstance(PERMISSIONS_LOADDER_CLASS);
	        if(null == o){
	        	throw new NullPointerException(String.format("不能实例化权限加载程序[%1$s]", PERMISSIONS_LOADDER_CLASS.getName()));
	        }
	        // A loaded object that does not implement IPermissionsLoader is rejected here rather
	        // than failing at the first use.
	        if(o instanceof IPermissionsLoader){
	        	PERMISSIONS_LOADDER = (IPermissionsLoader)o;        	
	        } else {
	        	throw new PlatformException("指定的权限加载程序["+PERMISSIONS_LOADDER_CLASS.getName()+"]并没有实现IPermissionsLoader接口");
	        }
		}
		return PERMISSIONS_LOADDER;
    }
	
	/**
	 * 加载系统登入加载用户其他信息
	 */
	protected void loadSystemLoginAdapter(){
		String loadFlag = Configuration.getProperty("system.load.user.other.config", "true");
		// Only "true" in any letter case enables the adapters; with the default, they load.
		if(Boolean.valueOf(loadFlag)){//当为true时才加载其他信息
			// Class names are comma-separated, with UserSystemConfigHandler used when none are
			// configured.
			List<String> list = Configuration.getPropertyList("system.user.otherinfo.loader", "com.fenrito.platform.v3.system.core.UserSystemConfigHandler", ",");
			if(!(BeanUtils.emptyCollection(list))){
				try{
					for(String className : list){
						// Names are trimmed, so "a, b" works; objects that are not an
						// ISystemLoginAdapter are skipped without notice.
						Object obj = BeanUtils.loadIntstanceByClass(className.trim());
						if(obj instanceof ISystemLoginAdapter){
							ISystemLoginAdapter adapter = (ISystemLoginAdapter)obj;
							loginAdapter.add(adapter);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					log.error("载入系统配置[system.user.otherinfo.loader]出错:" + e.getMessage());
					// One bad class aborts the whole list, including adapters that were already
					// added.
					throw new PlatformException("载入系统配置[system.user.otherinfo.loader]出错!",e);
				}				
			}
		}
	}
	
	/**
	 * 系统登入加载用户其他信息
	 */
	protected void loginAdapter(){
		for(ISystemLoginAdapter adapter : loginAdapter){
			try{
				adapter.onLogin();
			}catch(Exception e){
				// When an adapter asks to throw, the adapters after it do not run; otherwise only
				// its description is logged.
				if(adapter.throwException()){
					throw new PlatformException(adapter.getDescription()+"执行onLogin出错",e);
				}else{
					log.error(adapter.getDescription()+"执行onLogin出错");
				}
			}			
		}
	}
	/**
	 * 用户注销加载用户其他信息
	 */
	protected void logoutAdapter(){
		for(ISystemLoginAdapter adapter : loginAdapter){
			try{
				adapter.onLogout();
			}catch(Exception e){
				if(adapter.throwException()){
					throw new PlatformException(adapter.getDescription()+"执行onLogout出错",e);
				}else{
					log.error(adapter.getDescription()+"执行onLogout出错");
				}
			}
		}
	}

	/**
	 * 初使化皮肤样式
	 * @param request
	 * @param helper
	 */
	public void initSkinPath(HttpServletRequest request,ActionHelper helper){
		if(helper!=null&&helper.getUserPermissions()!=null){
			String oldSkin = (String)request.getSession().getAttribute("SKIN_PATH");
			String skin = helper.getUserPermissions().getSkin();
			// For example, with context path /app, a skin "blue" gives /app/skins/blue, and an
			// empty skin gives /app/skins/default.
			skin = request.getContextPath()+"/skins/"+(StringUtils.isEmpty(skin)?"default":skin);
			// The session attribute is written only when the path changes.
			if(!skin.equals(oldSkin)){
				request.getSession().setAttribute("SKIN_PATH", skin);
			}
		}
	}
}
