package com.fenrito.platform.util.event.publish;

/**
 * 定义了发布事件必须实现的接口
 */
 public interface IEvents {

	/**
	 * 获取事件名
	 * @return
	 */
    String getName();
    
    /**
     * 获取事件所在的模块
     * @return
     */
    String getModule();
    
    /**
     * 获取是否要异步发布
     * @return
     */
    boolean isAsync();
}
