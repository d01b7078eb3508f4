package com.fenrito.platform.v3.util.event.publish;

/**
 * 
 * 功能描述：事件接口，如需定义业务事件，请先实现该接口
 * <p>
 *  
 */
public interface IEvents {
	/**
	 * 功能描述: <p> 返回事件名称 </p> 
	 * @return String 事件名称
	 */
	public String getName();
	/**
	 * 功能描述: <p> 返回事件所属模块 </p> 
	 * @return String 模块名称
	 */
	public String getModule();
	/**
	 * 功能描述: <p> 是否异步执行</p> 
	 * @return boolean 异步执行返回true,否则返回false
	 */
	public boolean isAsync();
}
