/*
 * Hooks event loading into system startup: on start it initialises the EventCache singleton, and
 * on stop it does nothing. throwException always answers true.
 */
package com.fenrito.platform.util.event.publish;

import com.fenrito.platform.util.listener.ISystemResourceLoader;

import javax.servlet.ServletContextEvent;

/**
 * 加载已定义的事件对象
 */
public class EventsLoader implements ISystemResourceLoader {

	/**
	 * 系统加载时加载自定义的事件
	 */
	@Override
	public void onSystemStart(ServletContextEvent event) {
		// This is called on the singleton, so whatever init loads is shared by every caller of
		// EventCache.getInstance().
		EventCache.getInstance().init();
	}

	/**
	 * 系统停止加载
	 */
	@Override
	public void onSystemStop(ServletContextEvent event) {
	}

	/**
	 * 当加载出错时，需要抛出异常
	 */
	@Override
	public boolean throwException() {
		return true;
	}

}
