/*
 * Wraps one event, its publish-time parameters and the request's ActionHelper so that the event
 * can be published on another thread. When run executes, it first hands the helper to the
 * ActionHelperAuditor singleton. It then builds an EventHelper from the event's name and calls
 * publishEvent with the event, the parameters and the flag true.
 */
package com.fenrito.platform.util.event.publish;

import com.fenrito.platform.dts.Entity;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;

/**
 * 为在异步事件队列中执行的事件而建立的任务对象
 */
public class EventTask implements Runnable {

	/**
	 * 当前异步事件对象
	 */
	private EventDefinition event;

	/**
	 * 事件发布时设置的参数对象
	 */
	private Entity parameters = new Entity();
	
	/**
	 * 当前Action请求的Helper，用于处理异步事件中数据库操作的管理
	 */
	private ActionHelper actionHelper = null;
	
	/**
	 * The helper is kept so that run can install it on the worker thread before publishing. The
	 * passed parameters replace the empty Entity set at the field's declaration, so a null
	 * argument leaves that field null.
	 */
	public EventTask(EventDefinition event, Entity parameters, ActionHelper actionHelper) {
		this.event = event;
		this.parameters = parameters;
		this.actionHelper = actionHelper;
	}
	
	/**
	 * 线程任务执行体，直接调用publishEvent方法，发布异步事件操作
	 */
	@Override
	public void run() {
		// 设置线程变量中的请求helper对象到ActionHelperAuditor类中，为事件处理执行时使用
		ActionHelperAuditor.getInstance().setAuditorInfo(actionHelper);
		// 发布事件操作
		new EventHelper(event.getName()).publishEvent(event, parameters, true);
	}

	// ----------------以下为公共方法，无需详细介绍----------------------

	public EventDefinition getEvent() {
		return event;
	}

	public void setEvent(EventDefinition event) {
		this.event = event;
	}

	public Entity getParameters() {
		return parameters;
	}

	public void setParameters(Entity parameters) {
		this.parameters = parameters;
	}
}
