/*
 * Keeps one process-wide list of workflow listeners. The list is filled once at class
 * initialization from the comma-separated class names in the platform.workflow.global.listeners
 * setting, and later changed through the static register and remove methods. Because the list is
 * static, every manager instance dispatches to the same listeners. The instance fire methods all
 * funnel into fireEvent(WorkflowEvent, String, boolean). That method looks up the named handler on
 * IWorkflowListener, appends the workflow definition's own listeners after the global ones, and
 * invokes each listener through PlatformEventManager. The first listener call that throws stops
 * dispatch, and its error reaches the caller unchecked, wrapped in a WorkflowException unless it
 * already is a WorkflowException or PlatformException.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.event.PlatformEventManager;
import com.fenrito.platform.util.exception.EventInvokeException;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 全局工作流事件监听器管理器，负责加载配置文件中的全局工作流监听器和触发事件
 */
public final class GlobalListenerManager {
	/**
	 * 启动事件
	 */
	public static String WORKFLOW_EVENT_STRAT = "onStart";
	/**
	 * 运转事件
	 */
	public static String WORKFLOW_EVENT_TRANSITION = "onTransition";
	/**
	 * 结束事件
	 */
	public static String WORKFLOW_EVENT_FINISH = "onFinish";
	/**
	 * 删除事件
	 */
	public static String WORKFLOW_EVENT_DELETE = "onDelete";
	/**
	 * 删除前拦截器事件
	 */
	public static String WORKFLOW_BEFORE_DELETE = "beforeDelete";
	/**
	 * 退件事件
	 */
	public static String WORKFLOW_EVENT_SENDBACK = "onSendBack";
        
        /**
	 * 会签事件
	 */
	public static String WORKFLOW_EVENT_COUNTERSIGN = "onCountersign";
        
        /**
	 * 串签事件
	 */
	public static String WORKFLOW_EVENT_ENDORSE = "onEndorse";
        
        /**
	 * 反馈事件
	 */
	public static String WORKFLOW_EVENT_FEEDBACK = "onFeedback";
        
        /**
	 * 最终反馈事件
	 */
	public static String WORKFLOW_EVENT_LASTFEEDBACK = "onLastFeedback";
        
        /**
	 * 撤销会签、联合发文事件
	 */
	public static String WORKFLOW_EVENT_REVOKE = "onRevoke";
	/**
	 * 引入全局工作流事件监听器,封装在一个全局对象当中
	 */
	private static final List<IWorkflowListener> LISTNERS = new ArrayList<IWorkflowListener>();

	static {
		// 加载配置文件中的全局工作流事件监听器
		Set<String> set = new HashSet<String>();
		// Read only during class initialization, so later configuration changes are not seen; a
		// missing property stays null through StringUtils.trim, which isEmpty treats as empty, so
		// no global listeners load.
		String strListeners = StringUtils.trim(Configuration.getProperty(
				"platform.workflow.global.listeners", null));
		if (!StringUtils.isEmpty(strListeners)) {
			// The regex [,] splits on each comma; for "a, b,,a" the parts trim to "a", "b", "" and
			// "a", where the empty part is skipped and the second "a" is dropped as already
			// loaded.
			String[] listeners = strListeners.split("[,]");
			if (listeners != null && listeners.length > 0) {
				for (String s : listeners) {
					String ss = StringUtils.trim(s);
					if (!StringUtils.isEmpty(ss) && !set.contains(ss)) {
						Class z = BeanUtils.loadClass(ss);
						// A class that fails to load (null) or does not implement
						// IWorkflowListener is skipped without error, so a wrong name only shows
						// as a missing listener.
						if (z != null && IWorkflowListener.class.isAssignableFrom(z)) {
							Object o = BeanUtils.loadInstance(z);
							if (o != null) {
								LISTNERS.add((IWorkflowListener) o);
								// A name is recorded only after its instance is added, so the set
								// holds only names that produced a listener.
								set.add(ss);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Repeats the loading steps for one fixed class name without trimming or duplicate checks; the
	 * static block has already run, so this instance is appended after any configured listeners.
	 */
	public static void main(String[] args){
		System.out.println(Object.class.isAssignableFrom(String.class));
		// 加载指定的工作流事件监听器
		String strListeners = "com.fenrito.platform.workflow.event.WorkflowActionChecker";
		if (!StringUtils.isEmpty(strListeners)) {
			String[] listeners = strListeners.split("[,]");
			if (listeners != null && listeners.length > 0) {
				for (String s : listeners) {
					if (!StringUtils.isEmpty(s)) {
						Class z = BeanUtils.loadClass(s);
						if (z != null && IWorkflowListener.class.isAssignableFrom(z)) {
							Object o = BeanUtils.loadInstance(z);
							if (o != null) {
								LISTNERS.add((IWorkflowListener) o);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 注册一个全局工作流事件监听器
	 * 
	 * @param listener
	 *            工作流事件监听器
	 * @return true表示注册成功，false表示该监听器已经注册过了
	 */
	public static boolean regWorkflowListener(IWorkflowListener listener) {
		for (IWorkflowListener slistener : LISTNERS) {
			// Compares by identity: re-registering the same object returns false, but another
			// instance of the same class is still added.
			if (slistener == listener)
				return false;
		}
		LISTNERS.add(listener);
		return true;
	}

	/**
	 * 删除一个全局工作流事件监听器
	 * 
	 * @param listener
	 *            工作流事件监听器的实例
	 * @return true表示操作成功，false表示该监听器不存在
	 */
	public static boolean removeWorkflowListener(IWorkflowListener listener) {
		// List.remove matches by equals and drops only the first match, unlike the identity check
		// in registration.
		return LISTNERS.remove(listener);
	}

	/**
	 * 对全局工作流启动事件的同步调用
	 * 
	 * @param workflow
	 *            被启动的工作流
	 */
	public void fireOnStartEvent(IWorkflow workflow) {
		this.fireOnStartEvent(workflow, false);
	}

	/**
	 * 对全局工作流启动事件的调用
	 * 
	 * @param workflow
	 *            被启动的工作流
	 * @param async
	 *            是否为异步调用
	 */
	public void fireOnStartEvent(IWorkflow workflow, boolean async) {
		// Start events carry no step, so listeners receive a WorkflowEvent whose step is null.
		this.fireEvent(workflow, null, GlobalListenerManager.WORKFLOW_EVENT_STRAT, async);
	}

	/**
	 * 对全局工作流结束事件的调用
	 * 
	 * @param workflow
	 *            被结束的工作流
	 */
	public void fireOnFinishEvent(IWorkflow workflow, WorkflowStep step, boolean async){
		this.fireEvent(workflow, step, GlobalListenerManager.WORKFLOW_EVENT_FINISH, async);
	}

	/**
	 * 对全局工作流执行跳转事件的调用
	 * 
	 * @param workflow
	 *            工作流
	 */
	public void fireOnTransitionEvent(IWorkflow workflow, WorkflowStep step,
			WorkflowCommand command, boolean async) {
		// The command travels in the three-argument WorkflowEvent; the handler is still looked up
		// by the event's runtime class.
		this.fireEvent(new WorkflowEvent(workflow, step, command),
				GlobalListenerManager.WORKFLOW_EVENT_TRANSITION, async);
	}

	/**
	 * 对删除工作流事件的调用
	 * 
	 * @param workflow
	 *            被删除的工作流
	 * @param step
	 *            删除时所在的工作流环节
	 */
	public void fireOnDeleteEvent(IWorkflow workflow, WorkflowStep step,
			boolean async) {
		this.fireEvent(workflow, step, GlobalListenerManager.WORKFLOW_EVENT_DELETE,
				async);
	}

	/**
	 * 对工作流环节退件触发事件
	 * 
	 * @param workflow
	 *            工作流
	 * @param step
	 *            退件所在的工作流环节
	 */
	public void fireOnSendBackEvent(IWorkflow workflow, WorkflowStep step,
			WorkflowCommand command, boolean async) {
		this.fireEvent(new WorkflowEvent(workflow, step, command),
				GlobalListenerManager.WORKFLOW_EVENT_SENDBACK, async);
	}


	/**
	 * 触发工作流事件
	 * 
	 * @param workflow
	 *            工作流
	 * @param step
	 *            当前工作流环节，如果不需要则可以输入null
	 * @param methodName
	 *            方法名称，需要IWorkflowListener中定义
	 * @param b
	 *            是否为异步调用
	 */
	public void fireEvent(IWorkflow workflow, WorkflowStep step, String methodName,
			boolean b) {
		fireEvent(new WorkflowEvent(workflow, step), methodName, b);
	}
	
	/**
	 * 触发工作流事件，是否异步由各监听器自行决定
	 * 
	 * @param e
	 *            工作流事件
	 * @param methodName
	 *            方法名称，需要IWorkflowListener中定义
	 * @param b
	 *            是否为异步调用
	 */
	public void fireEvent(WorkflowEvent e, String methodName, boolean b) {

		List<Throwable> exceptions = null;
		Method method = null;
		try {
			exceptions = new ArrayList<Throwable>();
			// getDeclaredMethod sees only methods declared directly on IWorkflowListener whose
			// single parameter is exactly the event's runtime class; an unknown name raises
			// NoSuchMethodException, turned into a WorkflowException below.
			method = IWorkflowListener.class.getDeclaredMethod(methodName, e.getClass());
			List<IWorkflowListener> listeners = new ArrayList<IWorkflowListener>();
			// Global listeners run first, then the definition's own; the loop walks this local
			// copy, so registering or removing during dispatch does not change it.
			listeners.addAll(LISTNERS);
			listeners.addAll(e.getWorkflow().getWorkflowDefinition()
					.getWorkflowListener());
			if (!BeanUtils.emptyCollection(listeners)) {
				boolean async;
				for (IWorkflowListener listener : listeners) {
					try {
						async = listener.isAsyncInvoke(methodName);
						if (async){
							PlatformEventManager.getInstance().asyncInvoke(
									method, e, listener);
						} else {
							PlatformEventManager.getInstance().syncInvoke(
									method, e, listener);
						}
					} catch (Exception f) {
						exceptions.add(f);
					}
					// The check runs after every listener, so the first failure is thrown at once
					// and later listeners are never invoked.
					if (exceptions.size() == 1) {
						Throwable t = exceptions.get(0);
						if (t instanceof WorkflowException){
							throw (WorkflowException) t;
						} else if (t instanceof PlatformException) {
							throw (PlatformException) t;
						} else if (t instanceof RuntimeException){
							// fireEvent declares no checked exceptions, so these types are
							// unchecked; a RuntimeException of another kind, or the Exception
							// wrapping a checked failure, falls into the last catch and leaves as
							// a WorkflowException.
							throw (RuntimeException) t;
						} else
							throw new Exception(t);

					} else if (exceptions.size() > 1) {
						String msg = "";
						for (int i = 0; i < exceptions.size(); i++) {
							Throwable f = exceptions.get(i);
							msg += (i + 1) + "、" + f.getMessage() + "<br/>";
						}
						throw new EventInvokeException(msg, exceptions);
					}
				}
			}
		}catch (EventInvokeException eie){
			throw eie;
		}catch (WorkflowException we) {
			throw we;
		} catch (PlatformException pe) {
			throw pe;
		} catch (NoSuchMethodException e1) {
			throw new WorkflowException("触发" + methodName + "事件，调用事件处理程序时发生异常："
					+ e1.getMessage(), e1);
		} catch (SecurityException e1) {
			throw new WorkflowException("触发" + methodName + "事件，调用事件处理程序时发生异常："
					+ e1.getMessage(), e1);
		} catch (Exception f) {
			throw new WorkflowException("触发" + methodName + "事件，调用事件处理程序时发生异常："
					+ f.getMessage(), f);
		}
	}
}
