package com.fenrito.platform.v3.util.event;

/**
 * 接口说明：基础事件对象
 */
public class BaseEvent implements IEvent {

	/*
	 * （非 Javadoc）实现接口方法
	 * 
	 * @see
	 * com.fenrito.platform.v3.util.event.IEvent#getDescription()
	 */
	@Override
	public String getDescription() {
		// The default event carries no description.
		return null;
	}

	/*
	 * （非 Javadoc）实现接口方法
	 * 
	 * @see
	 * com.fenrito.platform.v3.util.event.IEvent#getEventObject()
	 */
	@Override
	public Object getEventObject() {
		// The default event carries no object, and setEventObject ignores its argument.
		return null;
	}

	/*
	 * （非 Javadoc）实现接口方法
	 * 
	 * @see
	 * com.fenrito.platform.v3.util.event.IEvent#setEventObject(java.lang.Object
	 * )
	 */
	@Override
	public void setEventObject(Object eventObject) {
	}

}
