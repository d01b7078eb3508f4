/*
 * Runs one listener method on its own thread. The constructor creates the Thread, bind stores the
 * caller's ActionHelper and request, and run installs them in ActionHelperAuditor on the new
 * thread before calling the method reflectively. bind must come before invoke, or run installs
 * nulls. invoke may be called only once, since a second Thread.start throws
 * IllegalThreadStateException.
 */
package com.fenrito.platform.util.event;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 处理监听器异步调用的线程任务
 * 
 */
public class AsyncEventInvoker implements Runnable {

	// 日志记录器
	private static final Logger log = Logger.getLogger(AsyncEventInvoker.class);

	// 监听器对应的方法
	private Method method = null;

	// 事件对象
	private IEvent event = null;

	// 监听器对象
	private Object target = null;

	// 异步调用监听器时使用的线程对象
	private Thread thread = null;

	// 是否抛异常
	boolean throwException = false;

	/**
	 * 保存当前操作的referer和session中的AUDITOR对象，以便之后设置当前线程所使用的AUDITOR信息
	 */
	private ActionHelper actionHelper = null;

	private HttpServletRequest request = null;

	public AsyncEventInvoker(Object target, Method method, IEvent event, boolean throwException) {
		this.method = method;
		this.target = target;
		this.event = event;
		this.throwException = throwException;
		// Passing this makes the new thread execute this object's run().
		thread = new Thread(this);
	}

	/**
	 * 启动线程，异步调用事件监听器
	 * 
	 */
	public void invoke() {
		thread.start();
	}

	/**
	 * 实现Runnable接口的run方法
	 */
	@Override
	public void run() {
		// 设置当前线程的AUDITOR信息(ActionHelper的信息:referer和session中的AUDITOR对象)
		ActionHelperAuditor.getInstance().setAuditorInfo(actionHelper);
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		try {
			// 异步调用事件监听器
			this.method.invoke(this.target, this.event);
		} catch (Exception ae) {
			log.error("异步调用事件处理程序时发生异常：" + ae.getMessage(), ae);
			if (throwException){
				// This exception is thrown on the worker thread, so after logging it ends that
				// thread and never reaches the code that called invoke().
				throw new PlatformException("异步调用事件时发生异常：" + ae.getMessage(),ae);
			}
		}
	}

	/**
	 * 将参数值保存至AsyncEventInvoker对象中，以便之后可以设置当前线程的AUDITOR信息
	 * 
	 * @param actionHelper
	 *            当前线程操作的referer和session中的AUDITOR对象
	 * 
	 */
	public void bind(ActionHelper actionHelper, HttpServletRequest request) {
		this.actionHelper = actionHelper;
		this.request = request;
	}
}
