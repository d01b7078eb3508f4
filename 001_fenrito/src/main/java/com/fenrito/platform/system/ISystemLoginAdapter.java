package com.fenrito.platform.system;

/**
 * 系统登入登出处理接口
 */
public interface ISystemLoginAdapter {
	
	/**
	 *系统登入处理 
	 */
	public void onLogin();
	
	/**
	 * 系统退出处理 
	 */
	public void onLogout();
	
	/**
	 * 取适配器描述
	 * @return
	 */
	public String getDescription();
	
	/**
	 * 是否抛出异常
	 * @return
	 */
	public boolean throwException();
	
}
