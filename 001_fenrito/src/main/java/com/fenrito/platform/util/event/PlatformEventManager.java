/*
 * Keeps one process-wide registry that maps a listener interface to its registered listeners. An
 * event is dispatched by calling the interface method named by eventName on each of them.
 * Registration and removal lock the manager, and fireEvent copies the current list under the same
 * lock, then calls listeners outside it. They run either in turn on the calling thread or each on
 * a new AsyncEventInvoker thread. A listener's failure is collected only when its
 * throwException(methodName) says so, and the collected failures surface as one
 * EventInvokeException after the loop.
 */
package com.fenrito.platform.util.event;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.exception.EventInvokeException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 事件管理器
 * 
 * 
 */
public class PlatformEventManager<T extends IEventListener> {

	private static PlatformEventManager INSTANCE = new PlatformEventManager<>();

	/**
	 * The key is the listener interface, and each list keeps registration order, which is the
	 * order syncInvoke calls listeners. Guarded by this object's monitor.
	 */
	private final Map<Class<T>, List<T>> listeners = new HashMap<Class<T>, List<T>>();

	private PlatformEventManager() {
	}

	public static PlatformEventManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 注册事件监听器
	 * @param interfaces 指定注册的监听器接口类
	 * @param listener 注册监听器
	 * @return 监听器此前未注册时返回true
	 */
	public synchronized boolean registeListener(Class<T> interfaces, T listener) {
		if (interfaces == null || listener == null) {
			throw new IllegalArgumentException("无效参数[" + interfaces + "][" + listener + "]");
		}

		// The listener must be an instance of the interface, because fireEvent later calls the
		// interface's method on it reflectively.
		if (!interfaces.isInstance(listener)) {
			throw new PlatformException("参数listener必须实现了interfaces");
		}

		boolean notExists = false;
		if (!this.listeners.containsKey(interfaces)) {
			List<T> impls = new ArrayList<T>();
			impls.add(listener);
			this.listeners.put(interfaces, impls);
			notExists = true;
		} else {
			List<T> impls = this.listeners.get(interfaces);
			// Duplicates are detected with equals, so registering the same listener twice leaves
			// one entry and returns false.
			if (!impls.contains(listener)) {
				impls.add(listener);
				notExists = true;
			}
		}
		return notExists;
	}

	public synchronized boolean remove(Class<T> interfaces, T listener) {
		if (interfaces == null || listener == null) {
			throw new IllegalArgumentException("无效参数[" + interfaces + "][" + listener + "]");
		}

		if (!interfaces.isInstance(listener)) {
			throw new PlatformException("参数listener必须实现了interfaces");
		}

		boolean exists = false;
		if (this.listeners.containsKey(interfaces)) {
			List<T> impls = this.listeners.get(interfaces);
			// A list left empty stays in the map, so fireEvent then copies an empty list rather
			// than finding null.
			if (impls.contains(listener)) {
				impls.remove(listener);
				exists = true;
			}
		}
		return exists;
	}

	/**
	 * 触发事件
	 * 
	 * @param interfaces 指定注册的监听器接口类
	 * @param event 事件
	 * @param eventName 事件名称 对应监听器接口的方法名称
	 */
	public void fireEvent(Class<T> interfaces, IEvent event, String eventName) {
		fireEvent(interfaces, event, eventName, true);
	}

	/**
	 * 触发事件
	 * 
	 * @param interfaces 指定注册的监听器接口类
	 * @param event 事件
	 * @param eventName 事件名称 对应监听器接口的方法名称
	 * @param synchronizedInvoke 是否同步调用监听器
	 */
	public void fireEvent(Class<T> interfaces, IEvent event, String eventName, boolean synchronizedInvoke) {
		Method method = null;
		try {
			// getDeclaredMethod matches parameter types exactly and searches only methods declared
			// on this interface. A subclass event, or a method inherited from a super-interface,
			// is not found and ends as PlatformException.
			method = interfaces.getDeclaredMethod(eventName, new Class[] { event.getClass() });
			List<T> snapshot = null;
			// Copying under the lock lets listeners register or remove while this dispatch runs
			// without touching the list being iterated. The snapshot stays null when no listener
			// was ever registered for the interface.
			synchronized (this) {
				List<T> impls = this.listeners.get(interfaces);
				if (impls != null) {
					snapshot = new ArrayList<T>(impls);
				}
			}
			if (synchronizedInvoke) {
				this.syncInvoke(method, event, snapshot);
			} else {
				this.asyncInvoke(method, event, snapshot);
			}
		} catch (NoSuchMethodException ne) {
			throw new PlatformException("触发事件，调用事件处理程序时发生异常：" + ne.getMessage(), ne);
		} catch (SecurityException se) {
			throw new PlatformException("触发事件，调用事件处理程序时发生异常：" + se.getMessage(), se);
		}
	}

	/**
	 * 异步调度事件监听器
	 * 
	 * @param method
	 * @param event
	 * @param processers
	 */
	public void asyncInvoke(Method method, IEvent event, List<T> processers) {
		List<Throwable> exceptions = null;
		if (!BeanUtils.emptyCollection(processers)) {
			//存放调度监听器异常
			exceptions = new ArrayList<Throwable>(processers.size());
			for (T processor : processers) {
				// This is asked before starting the thread. It decides both whether a start
				// failure is collected here and whether the worker rethrows the listener's own
				// failure.
				boolean throwException = processor.throwException(method.getName());
				// 采用异步调用方式执行监听
				AsyncEventInvoker invoker = new AsyncEventInvoker(processor, method, event, throwException);
				// Captured on the calling thread and handed to the invoker, which installs them on
				// the new thread before the listener runs.
				ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
				HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
				invoker.bind(actionHelper, request);
				// invoke() only starts the thread, so failures inside the listener happen later on
				// the worker thread and are not caught here. This catch sees only exceptions from
				// starting it.
				try {
					invoker.invoke();
				} catch (Exception e) {
					if (throwException) {
						if (e instanceof InvocationTargetException) {
							exceptions.add(((InvocationTargetException) e)
									.getTargetException());
						} else {
							exceptions.add(e);
						}
					}
				}
			}
		}
		if(!BeanUtils.emptyCollection(exceptions)){
			// One failure keeps its own message, while several are numbered and joined: messages a
			// and b give 1、a<br/>2、b<br/>. The full list of throwables is passed either way.
			if(exceptions.size() == 1){
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(),exceptions);
				
			}else{
				String msg = "";
				for(int i =0 ; i <exceptions.size(); i++){
					Throwable e = exceptions.get(i);
					msg += (i+1) + "、"  + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}

	/**
	 * 异步调度事件监听器
	 * 
	 * @param method
	 * @param event
	 * @param processor
	 */
	public void asyncInvoke(Method method, IEvent event, T processor) {
		List<Throwable> exceptions = null;
		// This is the single-listener form of the list version, and a null processor does nothing
		// and throws nothing.
		if (processor != null) {
			exceptions = new ArrayList<Throwable>();

			boolean throwException = processor.throwException(method.getName());
			AsyncEventInvoker invoker = new AsyncEventInvoker(processor, method, event, throwException);
			ActionHelper actionHelper = ActionHelperAuditor.getInstance().getActionHelper();
			HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
			invoker.bind(actionHelper, request);
			try {
				invoker.invoke();
			} catch (Exception e) {
				if (throwException) {
					if (e instanceof InvocationTargetException) {
						exceptions.add(((InvocationTargetException) e).getTargetException());
					} else {
						exceptions.add(e);
					}
				}
			}
		}
		if(!BeanUtils.emptyCollection(exceptions)){
			if(exceptions.size() == 1){
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(),exceptions);
			}else{
				String msg = "";
				for(int i =0 ; i <exceptions.size(); i++){
					Throwable e = exceptions.get(i);
					msg += (i+1) + "、"  + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}

	/**
	 * 同步调度事件监听器
	 * 
	 * @param method
	 * @param event
	 * @param processers
	 */
	public void syncInvoke(Method method, IEvent event, List<T> processers) {
		List<Throwable> exceptions = null;
		if (!BeanUtils.emptyCollection(processers)) {
			exceptions = new ArrayList<Throwable>(processers.size());
			// Listeners run in list order on the calling thread, and a failure does not stop the
			// loop, so every listener is called before any exception is thrown.
			for (T processor : processers) {
				boolean throwException = processor.throwException(method.getName());
				try {
					method.invoke(processor, event);
				} catch (Exception e) {
					if (throwException) {
						// InvocationTargetException is unwrapped so the listener's own exception
						// is reported. Other exceptions, such as IllegalAccessException, are kept
						// as they are.
						if (e instanceof InvocationTargetException) {
							exceptions.add(((InvocationTargetException) e)
									.getTargetException());
						} else {
							exceptions.add(e);
						}
					}
				}
			}
		}
		if(!BeanUtils.emptyCollection(exceptions)){
			if(exceptions.size() == 1){
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(),exceptions);
			}else{
				String msg = "";
				for(int i =0 ; i <exceptions.size(); i++){
					Throwable e = exceptions.get(i);
					msg += (i+1) + "、"  + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}

	/**
	 * 同步调度事件监听器
	 * 
	 * @param method
	 * @param event
	 * @param processor
	 */
	public void syncInvoke(Method method, IEvent event, T processor) {

		List<Throwable> exceptions = null;
		// With a null processor the list stays null and the method returns without calling
		// anything.
		if (processor != null) {
			exceptions = new ArrayList<Throwable>();

			boolean throwException = processor.throwException(method.getName());
			try {
				method.invoke(processor, event);
			} catch (Exception e) {
				if (throwException) {
					if (e instanceof InvocationTargetException) {
						exceptions.add(((InvocationTargetException) e).getTargetException());
					} else {
						exceptions.add(e);
					}
				}
			}
		}
		if(!BeanUtils.emptyCollection(exceptions)){
			if(exceptions.size() == 1){
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(),exceptions);
			}else{
				String msg = "";
				for(int i =0 ; i <exceptions.size(); i++){
					Throwable e = exceptions.get(i);
					msg += (i+1) + "、"  + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}

}
