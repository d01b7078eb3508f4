package com.fenrito.platform.v3.util.event;

/**
 * 事件监听基础接口
 */
public interface IEventListener {
	/**
	 * 方法说明：获取资源描述文字
	 * 
	 * @return 描述文字
	 */
	String getDescription();

	/**
	 * 方法说明：指定方法是否需要抛出异常，如果返回true，则触发事件时，被调用方法抛出异常，程序将不再继续执行
	 * 
	 * @param methodName
	 *            　方法名称
	 * @return 是否抛出异常
	 */
	boolean throwException(final String methodName);
}
