/*
 * Runs one reflective listener call on a thread of its own. The constructor wraps this object in a
 * new thread, bind stores the caller's ActionHelper and request, and invoke starts the thread; run
 * then installs that context through ActionHelperAuditor and calls method on target with event.
 * Failures are logged, and when throwException is set they are rethrown as PlatformException on
 * the worker thread.
 */
package com.fenrito.platform.v3.util.event;

import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 异步事件调用器
 */
public class AsyncEventInvoker implements Runnable {
	/**
	 * 日志对象
	 */
	private static final Logger log = Logger.getLogger(AsyncEventInvoker.class);
	/**
	 * 方法
	 */
	private Method method = null;
	/**
	 * 事件
	 */
	private IEvent event = null;
	/**
	 * 需要执行事件的目标对象
	 */
	private Object target = null;
	private Thread thread = null;
	boolean throwException = false;
	private ActionHelper actionHelper = null;
	private HttpServletRequest request = null;

	/**
	 * 构造函数
	 * 
	 * @param target
	 *            目标对象
	 * @param method
	 *            方法
	 * @param event
	 *            事件
	 * @param throwException
	 *            是否抛出异常
	 */
	public AsyncEventInvoker(Object target, Method method, IEvent event, boolean throwException) {
		this.method = method;
		this.target = target;
		this.event = event;
		this.throwException = throwException;
		// The thread is built once per invoker and runs this object's run; Thread.start allows a
		// single start, so each invoker fires once.
		this.thread = new Thread(this);
	}

	/**
	 * 触发调用过程
	 */
	public void invoke() {
		this.thread.start();
	}

	@Override
	public void run() {
		// The context is installed on the worker thread before the call so the listener sees the
		// caller's helper and request; both are null unless bind ran before invoke.
		ActionHelperAuditor.getInstance().setAuditorInfo(actionHelper);
		ActionHelperAuditor.getInstance().setRequestInfo(request);
		try {
			method.invoke(target, event);
		} catch (Exception ae) {
			log.error("异步调用事件处理程序时发生异常：" + ae.getMessage(), ae);
			if (throwException) {
				throw new PlatformException("异步调用事件时发生异常：" + ae.getMessage(), ae);
			}
		}
	}

	public void bind(ActionHelper helper, HttpServletRequest req) {
		this.actionHelper = helper;
		this.request = req;
	}
}
