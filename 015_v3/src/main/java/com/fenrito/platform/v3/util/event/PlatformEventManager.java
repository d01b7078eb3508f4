/*
 * Keeps a single registry from a listener interface to its registered instances and fires events
 * by calling one named interface method on each instance through reflection. Registration, removal
 * and the snapshot taken in fireEvent all synchronize on the manager, and dispatch works on the
 * copied list. Synchronous dispatch calls listeners on the firing thread; asynchronous dispatch
 * starts an AsyncEventInvoker per listener carrying the firing thread's ActionHelper and request.
 * Exceptions caught for listeners whose throwException(methodName) returns true are gathered and
 * rethrown together as one EventInvokeException once the loop ends, while the rest are dropped.
 */
package com.fenrito.platform.v3.util.event;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.exception.EventInvokeException;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.filter.ActionHelperAuditor;
import com.fenrito.platform.v3.util.helper.ActionHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 事件管理器,事件管理器的程序结构如下： <br>
 * A{@code -»}B<br>
 * 解释：<br>
 * A：侦听器实现接口类 <br>
 * B：事件侦听器接口类
 */
@SuppressWarnings("rawtypes")
public class PlatformEventManager<T extends IEventListener> {

	/**
	 * Created eagerly at class load; the private constructor leaves getInstance as the only way to
	 * reach it, so all callers share one registry.
	 */
	private static PlatformEventManager INSTANCE = new PlatformEventManager();
	/**
	 * 用以保存当前注册的事件侦听器
	 * <p>
	 * key为侦听器实现类实现的接口，value为侦听器实现类所有实例对象
	 * </p>
	 */
	private final Map<Class<T>, List<T>> listeners = new HashMap<Class<T>, List<T>>();

	private PlatformEventManager() {
	}

	/**
	 * 获取事件管理器实例对象
	 * 
	 * @return 事件管理器实例对象
	 */
	public static PlatformEventManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 注册一个新的事件侦听器
	 * 
	 * @param interfaces
	 *            用以标示listener，不能为null
	 * @param listener
	 *            事件侦听器实现类实例对象，不能为null
	 * @return 注册成功则返回true，注册失败则返回false
	 */
	public synchronized boolean registeListener(final Class<T> interfaces, final T listener) {
		// Both arguments are required; a null in either is an IllegalArgumentException.
		if ((interfaces == null) || (listener == null)) {
			throw new IllegalArgumentException("无效参数[" + interfaces + "]" + "[" + listener
					+ "]");
		}
		// Rejecting a listener that is not an instance of interfaces keeps every stored object
		// callable through methods looked up on that interface in fireEvent.
		if (!interfaces.isInstance(listener)) {
			throw new PlatformException("参数listener必须实现了interfaces");
		}
		boolean notExists = false;
		// The first listener for an interface creates its list; later ones join it unless an equal
		// instance is already present, in which case false is returned and nothing changes.
		if (!this.listeners.containsKey(interfaces)) {
			List<T> impls = new ArrayList<T>();
			impls.add(listener);
			this.listeners.put(interfaces, impls);
			notExists = true;
		} else {
			List<T> impls = this.listeners.get(interfaces);
			if (!impls.contains(listener)) {
				impls.add(listener);
				notExists = true;
			}
		}
		return notExists;
	}

	/**
	 * 移除指定的事件侦听器
	 * 
	 * @param interfaces
	 *            用以标示listener，不能为null
	 * @param listener
	 *            事件侦听器实现类的实例对象，且不能为null
	 * @return 移除成功返回true,移除失败返回false
	 */
	public synchronized boolean remove(final Class<T> interfaces, final T listener) {
		if ((interfaces == null) || (listener == null)) {
			throw new IllegalArgumentException("无效参数[" + interfaces + "]" + "[" + listener
					+ "]");
		}
		if (!interfaces.isInstance(listener)) {
			throw new PlatformException("参数listener必须实现了interfaces");
		}
		boolean exists = false;
		// Returns false when the interface was never registered or the listener is absent; a list
		// emptied by removal stays in the map.
		if (this.listeners.containsKey(interfaces)) {
			List<T> impls = this.listeners.get(interfaces);
			if (impls.contains(listener)) {
				impls.remove(listener);
				exists = true;
			}
		}
		return exists;
	}

	/**
	 * 方法说明：触发事件，透过A方法执行A实例所有的B方法,同步调用 ，A{@code -»}B <br>
	 * A：侦听器实现接口类<br>
	 * B：事件侦听器接口类
	 * 
	 * @param interfaces
	 *            侦听器实现类实现的接口
	 * @param event
	 *            对应的事件
	 * @param eventName
	 *            对应的方法
	 */
	public void fireEvent(final Class<T> interfaces, final IEvent event, final String eventName) {
		// Defaults to synchronous dispatch on the calling thread.
		this.fireEvent(interfaces, event, eventName, true);
	}

	/**
	 * 方法说明：触发事件，透过A方法执行A实例所有的B方法 ，A{@code -»}B <br>
	 * A：侦听器实现接口类<br>
	 * B：事件侦听器接口类
	 * 
	 * @param interfaces
	 *            侦听器实现类实现的接口
	 * @param event
	 *            对应的事件
	 * @param eventName
	 *            对应的方法
	 * @param synchronizedInvoke
	 *            是否同步调用侦听器方法
	 */
	@SuppressWarnings({ "unchecked" })
	public void fireEvent(final Class<T> interfaces, final IEvent event, final String eventName,
			boolean synchronizedInvoke) {
		Method method = null;
		try {
			// The lookup uses the event's runtime class as the exact parameter type and searches
			// only methods declared on interfaces itself, so a BaseEvent needs a method
			// eventName(BaseEvent); a parameter declared as IEvent does not match and a
			// PlatformException results.
			method = interfaces.getDeclaredMethod(eventName, new Class[] { event.getClass() });
			List<T> impls = null;
			// The listener list is copied under the manager lock, so dispatch runs unlocked and
			// registrations made meanwhile do not disturb the iteration; with no registration
			// impls stays null.
			synchronized (this) {
				List<T> current = this.listeners.get(interfaces);
				if (current != null) {
					impls = new ArrayList<T>(current);
				}
			}
			if (synchronizedInvoke) {
				this.syncInvoke(method, event, impls);
			} else {
				this.asyncInvoke(method, event, impls);
			}
		} catch (NoSuchMethodException e) {
			throw new PlatformException("触发事件，调用事件处理程序时发生异常：" + e.getMessage(), e);
		} catch (SecurityException se) {
			throw new PlatformException("触发事件，调用事件处理程序时发生异常：" + se.getMessage(), se);
		}
	}

	/**
	 * 异步调用
	 * 
	 * @param method
	 *            方法
	 * @param event
	 *            事件
	 * @param processers
	 *            接口实现类实例对象数组
	 */
	@SuppressWarnings("unchecked")
	public void asyncInvoke(Method method, IEvent event, List<T> processers) {
		List<Throwable> exceptions = null;
		if (BeanUtils.emptyCollection(processers) == false) {
			exceptions = new ArrayList(processers.size());
			for (T processor : processers) {
				// Each listener decides per method name whether its failures are reported back or
				// ignored.
				boolean throwException = processor.throwException(method.getName());
				AsyncEventInvoker invoker = new AsyncEventInvoker(processor, method,
						event, throwException);
				// Context is read here on the firing thread and handed to the invoker, which
				// installs it on the worker thread before calling the listener.
				ActionHelper actionHelper = ActionHelperAuditor.getInstance()
						.getActionHelper();
				HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
				invoker.bind(actionHelper, request);
				try {
					// invoke starts the worker thread and returns without waiting for the listener
					// to finish.
					invoker.invoke();
				} catch (Exception e) {
					if (throwException) {
						if (e instanceof InvocationTargetException) {
							exceptions.add(((InvocationTargetException) e).getTargetException());
						} else {
							exceptions.add(e);
						}
					} else {
						continue;
					}
				}
			}
		}
		// 检查待触发的事件是否已成功处理了，如果没有，则向上抛出
		if (BeanUtils.emptyCollection(exceptions) == false) {
			// A single failure keeps its own message; the full list travels in the
			// EventInvokeException either way.
			if (exceptions.size() == 1) {
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(), exceptions);
			} else {
				// Several failures are numbered and joined with <br/>; failures a and b give
				// 1、a<br/>2、b<br/>.
				String msg = "";
				for (int i = 0; i < exceptions.size(); i++) {
					Throwable e = exceptions.get(i);
					msg += (i + 1) + "、" + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}

	/**
	 * 异步调用
	 * 
	 * @param method
	 *            方法
	 * @param event
	 *            事件
	 * @param processer
	 *            接口实现类实例对象
	 */
	public void asyncInvoke(Method method, IEvent event, T processer) {
		List<Throwable> exceptions = null;
		// A null processer skips the call entirely.
		if (processer != null) {
			exceptions = new ArrayList<Throwable>();
			boolean throwException = processer.throwException(method.getName());
			AsyncEventInvoker invoker = new AsyncEventInvoker(processer, method, event,
					throwException);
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
		// 检查待触发的事件是否已成功处理了，如果没有，则向上抛出
		if (BeanUtils.emptyCollection(exceptions) == false) {
			if (exceptions.size() == 1) {
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(), exceptions);
			} else {
				String msg = "";
				for (int i = 0; i < exceptions.size(); i++) {
					Throwable e = exceptions.get(i);
					msg += (i + 1) + "、" + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}

	/**
	 * 同步调用
	 * 
	 * @param method
	 *            方法
	 * @param event
	 *            事件
	 * @param processers
	 *            接口实现类实例对象数组
	 */
	@SuppressWarnings("unchecked")
	public void syncInvoke(Method method, IEvent event, List<T> processers) {
		List<Throwable> exceptions = null;
		if (BeanUtils.emptyCollection(processers) == false) {
			exceptions = new ArrayList(processers.size());
			for (T processor : processers) {
				boolean throwException = processor.throwException(method.getName());
				try {
					// Listeners run one after another on the caller's thread in snapshot order, so
					// a slow or failing listener delays those after it but does not stop them.
					method.invoke(processor, event);
				} // 被调用方法抛出的异常由InvocationTargetException包装，需取出其目标异常
				catch (Exception e) {
					if (throwException) {
						if (e instanceof InvocationTargetException) {
							exceptions.add(((InvocationTargetException) e)
									.getTargetException());
						} else {
							exceptions.add(e);
						}
					} else {
						// Failures from listeners that do not ask for reporting are dropped
						// without logging.
						continue;
					}
				}
			}
		}
		// 检查待触发的事件是否已成功处理了，如果没有，则向上抛出
		if (BeanUtils.emptyCollection(exceptions) == false) {
			if (exceptions.size() == 1) {
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(), exceptions);
			} else {
				String msg = "";
				for (int i = 0; i < exceptions.size(); i++) {
					Throwable e = exceptions.get(i);
					msg += (i + 1) + "、" + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}

	/**
	 * 同步调用
	 * 
	 * @param method
	 *            方法
	 * @param event
	 *            事件
	 * @param processer
	 *            接口实现类实例对象
	 */
	public void syncInvoke(Method method, IEvent event, T processer) {
		List<Throwable> exceptions = null;
		if (processer != null) {
			exceptions = new ArrayList<Throwable>();
			boolean throwException = processer.throwException(method.getName());
			try {
				// Same handling as the list form, for one listener; with throwException false its
				// failure is dropped.
				method.invoke(processer, event);
			} // 被调用方法抛出的异常由InvocationTargetException包装，需取出其目标异常
			catch (Exception e) {
				if (throwException) {
					if (e instanceof InvocationTargetException) {
						exceptions.add(((InvocationTargetException) e).getTargetException());
					} else {
						exceptions.add(e);
					}
				}
			}
		}
		// 检查待触发的事件是否已成功处理了，如果没有，则向上抛出
		if (BeanUtils.emptyCollection(exceptions) == false) {
			if (exceptions.size() == 1) {
				Throwable e = exceptions.get(0);
				throw new EventInvokeException(e.getMessage(), exceptions);
			} else {
				String msg = "";
				for (int i = 0; i < exceptions.size(); i++) {
					Throwable e = exceptions.get(i);
					msg += (i + 1) + "、" + e.getMessage() + "<br/>";
				}
				throw new EventInvokeException(msg, exceptions);
			}
		}
	}
}
