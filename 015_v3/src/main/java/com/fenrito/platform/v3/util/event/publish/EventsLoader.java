/*
 * At system start, loads the event cache and then registers configured enum events through init();
 * nothing happens at stop.
 */
package com.fenrito.platform.v3.util.event.publish;

import com.fenrito.platform.v3.util.listener.ISystemResourceLoader;

import javax.servlet.ServletContextEvent;

public class EventsLoader implements ISystemResourceLoader {

	@Override
	public void onSystemStart(ServletContextEvent event) {
		EventCache.getInstance().init() ;
	}

	@Override
	public void onSystemStop(ServletContextEvent event) {

	}

	@Override
	public boolean throwException() {
		return true;
	}
}
