package com.fenrito.platform.v3.util.listener;

import javax.servlet.ServletContextEvent;

/**
 * 系统资源加载器，用来加载或释放资源
 *
 */
public interface ISystemResourceLoader {
	/**
	 * 加载资源时若是发生异常是否抛出
	 */
	public boolean throwException();

	/**
	 * 加载资源
	 * 
	 * @param event
	 *            上下文对象
	 */
	public void onSystemStart(ServletContextEvent event);

	/**
	 * 释放资源
	 * 
	 * @param event
	 *            上下文对象
	 */
	public void onSystemStop(ServletContextEvent event);
}
