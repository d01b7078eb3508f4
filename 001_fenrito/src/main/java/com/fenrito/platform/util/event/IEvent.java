/*
 * Event contract typed by its source object T; the setter takes any Object, so T goes unchecked
 * when set.
 */
package com.fenrito.platform.util.event;

@SuppressWarnings("hiding")
public interface IEvent<T> {
	
	public String getDescription();
	/**
	 * 得到事件所发生的对象
	 * @return
	 */
	public T getEventObject();
	/**
	 * 设置事件所发生的对象
	 * @param eventObject
	 */
	public void setEventObject(Object eventObject);
}
