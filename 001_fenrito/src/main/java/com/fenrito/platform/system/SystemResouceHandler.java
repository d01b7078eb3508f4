/*
 * Eagerly created singleton that reads two Configuration settings: whether page permission checks
 * run (default true) and the page opened after login.
 */
package com.fenrito.platform.system;

import com.fenrito.platform.util.resources.Configuration;

/**
 * 用户权限数据控制器
 */
public class SystemResouceHandler{
	
	private static SystemResouceHandler systemResourceHandler = new SystemResouceHandler();
	
	private SystemResouceHandler(){}
	
	public static SystemResouceHandler getInstance(){
		return systemResourceHandler;
	}
	
	public boolean isNeedCheckPowerPermissions(){
		// Boolean.valueOf is true only for "true", ignoring case, so any other text turns checks
		// off.
		return Boolean.valueOf(Configuration.getProperty("system.pages.permissions.flag","true"));
	}
	
	/**
	 * 取出登入后默认首页URL
	 * @return
	 */
	public String getUserDefaultIndex(){
		return Configuration.getProperty("system.user.index.page","/pages/platform/workflow/index.jsp?newTaskWindow=true");
	}

}
