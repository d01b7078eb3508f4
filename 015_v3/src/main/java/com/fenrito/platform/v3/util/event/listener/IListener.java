package com.fenrito.platform.v3.util.event.listener;

/**
 * 
 * 功能描述：平台事件系统使用的监听接口。
 *  
 */
public interface IListener {
	/**
	 * 
	 * 功能描述: <p> 调用出错时是否抛出异常 </p> 
	 * @param method 方法名称
	 * @return boolean 抛出异常返回true，否则返回false
	 */
	public boolean throwException(String method);
	
	/**
	 * 
	 * 功能描述: <p> 是否支持异步执行 </p> 
	 * @param method 方法名称
	 * @return boolean 异步执行返回true，否则返回false
	 */
	public boolean isAsyncInvoke(String method);

}
