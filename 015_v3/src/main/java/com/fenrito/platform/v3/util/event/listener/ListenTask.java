/*
 * Carries one reflective listener call onto a worker thread. It holds the listener, the resolved
 * Method, the argument array and the caller's ActionHelper. run() first installs that helper with
 * the auditor, then invokes the method and wraps any failure in PlatformException.
 */
package com.fenrito.platform.v3.util.event.listener;

import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;

import java.lang.reflect.Method;

/**
 * 
 * 功能描述：监听任务，用于异步调用。。<br/>
 *  
 */
public class ListenTask implements Runnable {
	private IListener listener ;
	private Method method ; 
	private Object[] obj = null;

	
	private ActionHelper actionHelper = null ;
	
	public ListenTask(IListener listener,Method method,ActionHelper helper,Object...object){
		this.listener = listener ;
		this.method = method ;
		this.actionHelper = helper;
		this.obj = object;
	}

	@Override
	public void run() {
		// This must run before the invoke so that the listener sees, on this thread, the audit
		// context captured when the task was built.
		ActionHelperAuditor.getInstance().setAuditorInfo(actionHelper);
		try {
			method.invoke(listener, obj) ;
		} catch (Exception e) {
			throw new PlatformException("异步调用出错!" + e.getMessage(),e);
		}
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	
	public ActionHelper getActionHelper() {
		return actionHelper;
	}

	public void setActionHelper(ActionHelper actionHelper) {
		this.actionHelper = actionHelper;
	}

	public IListener getListener() {
		return listener;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	public Object[] getObject() {
		return obj;
	}

	public void setObject(Object[] obj) {
		this.obj = obj;
	}

}
