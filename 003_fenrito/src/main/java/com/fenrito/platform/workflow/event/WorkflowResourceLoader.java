/*
 * Registers a new WorkflowTransitionListener with GlobalListenerManager when the system starts.
 * Stopping does nothing, and throwException returns false.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.util.listener.ISystemResourceLoader;

import javax.servlet.ServletContextEvent;

/**
 * 系统启动时加载资源
 * 
 */
public class WorkflowResourceLoader implements ISystemResourceLoader {

	@Override
	public void onSystemStart(ServletContextEvent servletContextEvent) {
		GlobalListenerManager.regWorkflowListener(new WorkflowTransitionListener());
	}

	@Override
	public void onSystemStop(ServletContextEvent servletContextEvent) {

	}

	@Override
	public boolean throwException() {
		return false;
	}

}
