/*
 * Eagerly created singleton that reads two platform settings from Configuration, each with a
 * built-in default.
 */
package com.fenrito.platform.v3.system;

import com.fenrito.platform.v3.util.resources.Configuration;

/**
 * 类名： SystemResouceHandler
 * 描述: 系统resource属性文件工具类
 */
public class SystemResouceHandler {

	private static SystemResouceHandler systemResourceHandler = new SystemResouceHandler();

	private SystemResouceHandler() {

	}

	public static SystemResouceHandler getInstance() {
		return systemResourceHandler;
	}

	/**
	 * 方法名:isNeedCheckPowerPermissions
	 * 描述:判断是否需要权限控制
	 */
	public boolean isNeedCheckPowerPermissions() {
		// Boolean.valueOf is true only for "true" in any case, so a value such as yes or 1 turns
		// permission checks off.
		return Boolean.valueOf(Configuration.getProperty("system.pages.permissions.flag", "true"));
	}
	
	
	/**
	 * 方法名:getUserDefaultIndex
	 * 描述:获取用户默认首页面
	 */
	public String getUserDefaultIndex() {
		return Configuration.getProperty("system.user.index.page", 
				"/pages/platform/workflow/index.jsp?newTaskWindow=true");
	}
}
