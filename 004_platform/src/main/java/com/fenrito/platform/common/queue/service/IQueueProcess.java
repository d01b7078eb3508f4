package com.fenrito.platform.common.queue.service;

/**
 * 队列数据处理接口<br/>
 * 需要处理队列数据的，需要实现此接口
 */
public interface IQueueProcess<T> {
	/**
	 * 队列处理业务具体实现方法
	 */
	 void handle(T data);
}
