/*
 * At servlet-context startup, registers a workflow transition listener with the global listener
 * manager; shutdown does no cleanup.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.util.listener.ISystemResourceLoader;

import javax.servlet.ServletContextEvent;

public class WorkflowResourceLoader implements  ISystemResourceLoader
{

	public void onSystemStart(ServletContextEvent event)
	{
		GlobalListenerManager.regWorkflowListener(new WorkflowTransitionListener());
	}

	/**
	 * Nothing is unregistered here, so the listener added at startup stays with the manager.
	 */
	public void onSystemStop(ServletContextEvent event)
	{
	}

	public boolean throwException()
	{
		return false;
	}
}
