/*
 * No-op IEvent on the raw type: getters return null, and the setter discards its input.
 */
package com.fenrito.platform.util.event;

/**
 * 事件对象接口的默认实现
 */
public class BaseEvent implements IEvent{

	public String getDescription() {
		return null;
	}

	public Object getEventObject() {
		return null;
	}

	public void setEventObject(Object eventObject) {

	}

}
