package com.fenrito.platform.v3.system;

/**
 * Implementations run at login and logout; throwException decides whether their failures stop
 * processing.
 */
public interface ISystemLoginAdapter {
	/**
	 * 
	 * 方法名:onLogin
	 * 描述:在登录的时候需要做的工作事情，比如系统互调
	 */
	public void onLogin();
	
	/**
	 * 方法名:onLogout
	 * 描述:在退出的时候需要做的工作事情，比如系统互调退出
	 */
	public void onLogout();
	
	
	/**
	 * 方法名:getDescription
	 * 描述:系统调用相关描述
	 */
	public String getDescription();
	
	/**
	 * 方法名:throwException
	 * 描述: false:出现异常时候不强制出异信息，true:出现异常时候 马上停止程序，抛出异常
	 */
	public boolean throwException();
}
