/*
 * Reloads the dbcompare configuration cache when the servlet system starts, and does nothing when
 * it stops.
 */
package com.fenrito.platform.tools.dbcompare.utils;

import com.fenrito.platform.util.listener.ISystemResourceLoader;

import javax.servlet.ServletContextEvent;

/**
 * 初始化数据库比较工具参数配置
 * 
 */
public class DBConfigLoader implements ISystemResourceLoader {
	@Override
	public void onSystemStart(ServletContextEvent evt) {
		try {
			DBConfigCache.getInstance().reload();
		} catch (Exception e) {
			// A reload failure is logged to the servlet context rather than rethrown, so
			// onSystemStart never throws it.
			evt.getServletContext().log("Failed to load dbcompare configuration", e);
		}
	}

	@Override
	public void onSystemStop(ServletContextEvent evt) {
	}

	@Override
	public boolean throwException() {
		return false;
	}
}
