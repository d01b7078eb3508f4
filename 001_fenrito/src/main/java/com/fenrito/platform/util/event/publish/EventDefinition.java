/*
 * Plain data holder for one event: its identifier, name, module, async flag and the handlers
 * attached through addEventHandler. getHandlers returns the live list, so changes made through it
 * alter this definition; the list starts empty, not null.
 */
package com.fenrito.platform.util.event.publish;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件定义（T_XTGL_SJFB_SJDY）及其处理程序列表
 */
public class EventDefinition {

	/** 事件编号 XH */
	private String id;

	/** 事件名称 SJMC */
	private String name;

	/** 所属模块 MKMC */
	private String module;

	/** 是否异步执行 SFYBZX */
	private boolean async;

	/** 事件处理程序（按排序号） */
	private List<EventHandler> handlers = new ArrayList<EventHandler>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public List<EventHandler> getHandlers() {
		return handlers;
	}

	/**
	 * 增加事件处理程序
	 */
	public void addEventHandler(EventHandler handler) {
		// Handlers keep the order of these calls, and adding the same handler twice lists it
		// twice.
		this.handlers.add(handler);
	}

}
