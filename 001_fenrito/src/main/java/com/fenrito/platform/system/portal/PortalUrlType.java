package com.fenrito.platform.system.portal;

/**
 * URl 类型定义
 * @ClassName: PortalUrlType 
 */
public enum PortalUrlType {
	AJAX,
	
	RSS,
	
	WEB_URL,
	/**
	 * web 页面直接读取 html数据
	 */
	WEB_HTML
	
}
