/*
 * Servlet-context lifecycle hook that does nothing at startup and, at shutdown, calls saveLogToDb
 * on the shared HttpClientRequestLogger instance.
 */
package com.fenrito.mobile.server.http;

import com.fenrito.platform.util.listener.ISystemResourceLoader;

import javax.servlet.ServletContextEvent;

public class AndroidLogResource implements ISystemResourceLoader {

	@Override
	public void onSystemStart(ServletContextEvent arg0) {

	}

	@Override
	public void onSystemStop(ServletContextEvent arg0) {
		HttpClientRequestLogger.getIntance().saveLogToDb();

	}

	@Override
	public boolean throwException() {
		return false;
	}

}
