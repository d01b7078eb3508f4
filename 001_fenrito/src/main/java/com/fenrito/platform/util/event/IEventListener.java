package com.fenrito.platform.util.event;

/**
 * 事件处理接口类
 */
public interface IEventListener{
	/**
	 * 事件监听器类描述
	 * @return String
	 */
	public String getDescription(); 
	/**
	 * 方法是否抛出异常
	 * @param methodName String 执行的方法名称
	 * @return true 抛出  false 不抛出
	 */
	public boolean throwException(String methodName);

}
