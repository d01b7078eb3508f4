/*
 * Adapter for IFreeflowListener whose three event callbacks do nothing, so subclasses override
 * only the events they need; isAsyncInvoke returns false and throwException true for every method
 * name.
 */
package com.fenrito.platform.freeflow.listener;

import java.sql.Connection;

/**
 * 事件监听器适配器
 * @ClassName: FreeflowListenerAdapter
 * 
 */
public class FreeflowListenerAdapter implements IFreeflowListener {

	@Override
	public void onStart(Connection connection, FreeflowEvent event){
		
	}
	
	@Override
	public void onFinish(Connection connection, FreeflowEvent event){
		
	}
	
	@Override
	public void onTransition(Connection connection, FreeflowEvent event){
		
	}

	@Override
	public boolean isAsyncInvoke(String methodName) {
		return false;
	}

	@Override
	public boolean throwException(String methodName) {
		return true;
	}
}
