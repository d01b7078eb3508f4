package com.fenrito.platform.v3.util.event;

/**
 * 事件接口
 * <p>
 * 本类实现事件接口类
 * </p>
 *
 */
public interface IEvent<T> {
	/**
	 * 方法说明：获取事件信息
	 * @return 类型转换泛型对象
	 */
	T getEventObject();

	/**
	 * Takes Object rather than T, so any value type is accepted.
	 */
	void setEventObject(final Object eventObject);

	String getDescription();
}
