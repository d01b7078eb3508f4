/*
 * Carries one event's outcome between its publisher and its handlers. It holds the event
 * definition, an EventLog of handler counts and details, a result Entity that handlers fill
 * through map-like get and put methods, a message, and a flag that lets a handler stop the
 * handlers after it. Reads of the log and the result go through getLog and getResult. Both print a
 * console warning when the event is asynchronous but still return the data. The event name, log
 * and result readers all dereference the event, so setEvent must run before any of them.
 */
package com.fenrito.platform.util.event.publish;

import com.fenrito.platform.dts.Entity;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 
 *         事件的传递类
 */
public class EventResult {

	// 事件
	private EventDefinition event = null;
	
	// 日志
	private EventLog log = new EventLog();
	
	// 结果
	private Entity result = new Entity();
	
	// 信息
	private String message = null;
	
	// 是否继续执行其他处理器
	private boolean executeNext = true;
	
	/**
	 * 设置事件
	 *
	 * @param eventDefinition
	 */
	protected void setEvent(EventDefinition eventDefinition) {
		this.event = eventDefinition;
	}

	/**
	 * 设置事件日志
	 *
	 * @param log
	 */
	public void setLog(EventLog log) {
		this.log = log;
	}
	
	/////////////////////////////////////////////////////////////////////
	//
	// 日志操作
	//
	/////////////////////////////////////////////////////////////////////

	
	/**
	 * 获得事件名称
	 * 
	 * @return
	 */
	public String getEventName() {
		return this.event.getName();
	}

	/**
	 * 获得处理器数量
	 * 
	 * @return
	 */
	public int getHandlerNumber() {
		return getLog().getHandlerNumber();
	}

	/**
	 * 获得处理成功数量
	 * 
	 * @return
	 */
	public int getSuccessNumber() {
		return getLog().getSuccessNumber();
	}

	/**
	 * 获取执行失败数量
	 * 
	 * @return
	 */
	public int getFailNumber() {
		return getLog().getFailNumber();
	}

	/**
	 * 是否全部执行成功
	 * 
	 * @return
	 */
	public boolean isAllSuccess() {
		// True when the success count equals the handler count, so an event with zero handlers
		// counts as all successful (0 == 0).
		return getLog().getHandlerNumber() == getLog().getSuccessNumber();
	}



	/**
	 * 是否含有键
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(Object key) {
		return getResult().containsKey(key);
	}

	/**
	 * 是否含有值
	 * 
	 * @param value
	 * @return
	 */
	public boolean containsValue(Object value) {
		return getResult().containsValue(value);
	}

	/**
	 * 根据Key获取值
	 * 
	 * @param key
	 * @return
	 */
	public Object get(Object key) {
		return getResult().get(key);
	}

	/**
	 * 放入值
	 * 
	 * @param key
	 * @param value
	 */
	public Object put(String key, Object value) {
		// Writes to the field directly, so unlike the read methods it prints no asynchronous-event
		// warning.
		return result.put(key, value);
	}

	/**
	 * 取得所有键集
	 * 
	 * @return
	 */
	public Set<String> keySet() {
		return getResult().keySet();
	}


	/**
	 * 取得所有值集
	 * 
	 * @return 值集
	 */
	public Collection<Object> values() {
		return getResult().values();
	}

	public String getString(String key) {
		return getResult().getString(key);
	}

	
	public Date getDate(String key) {
		return getResult().getDate(key);
	}

	public Integer getInt(String key) {
		// The numeric getters pass zero of the matching type as the default argument, while
		// getString and getDate pass none.
		return getResult().getInt(key, 0);
	}

	public Long getLong(String key) {
		return getResult().getLong(key, 0L);
	}

	public Float getFloat(String key) {
		return getResult().getFloat(key, 0.0F);
	}

	public Double getDouble(String key) {
		return getResult().getDouble(key, 0.0D);
	}


	/**
	 * 获取返回的结果，以外部调用的为准。异步事件会在这里打印提示信息。
	 * 
	 * @return
	 */
	protected Entity getResult() {
		// The warning does not block the read: the same Entity is returned for async and sync
		// events alike.
		if (this.event.isAsync())
			System.out.println("在异步事件上获取事件结果数据无效！");

		return result;
	}
	
	/**
	 * 获取信息体
	 * 
	 * @return
	 */
	protected String getMessage() {
		return this.message;
	}

	/**
	 * 设置信息体
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}


	/**
	 * 设置是否执行下一个处理器
	 * 
	 * @param executeNext 默认为true
	 */
	public void setExecuteNext(boolean executeNext) {
		// A handler sets this to false to ask that later handlers be skipped; it starts true and
		// isExecuteNext exposes it within the package.
		this.executeNext = executeNext;
	}
	
	/**
	 * 是否继续执行下一个处理器
	 *
	 * @return
	 */
	protected boolean isExecuteNext(){
	    return executeNext;
	}
	
	/**
	 * 返回所有详细日志
	 * 
	 * @return
	 */
	public List<EventLogDetail> getDetails() {
		return getLog().getLogDetails();
	}

	/**
	 * 获取日志数据，在异步事件上调用无效
	 * 
	 * @return
	 */
	private EventLog getLog() {
		if (this.event.isAsync())
			System.out.println("在异步事件上获取事件结果数据无效！");

		return log;
	}

}
