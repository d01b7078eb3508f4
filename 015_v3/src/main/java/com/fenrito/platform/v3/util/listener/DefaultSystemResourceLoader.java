/*
 * Default resource loader that does nothing at startup and, at shutdown, asks SystemLogger to save
 * logs to the database immediately; SystemListener ignores its failures, since throwException is
 * false.
 */
package com.fenrito.platform.v3.util.listener;

import com.fenrito.platform.v3.util.log.SystemLogger;

import javax.servlet.ServletContextEvent;

/**
 * 系统资源加载器
 *
 */
public class DefaultSystemResourceLoader implements ISystemResourceLoader {
	/**
	 * 不抛出异常
	 */
	@Override
	public boolean throwException() {
		//该系统资源可忽略
		return false;
	}

	/**
	 * 启动时无操作
	 */
	@Override
	public void onSystemStart(ServletContextEvent event) {
		
	}

	/**
	 * 停止时强制刷新日志
	 */
	@Override
	public void onSystemStop(ServletContextEvent event) {
		SystemLogger.getInstance().immediateSaveToDB();
	}

}
