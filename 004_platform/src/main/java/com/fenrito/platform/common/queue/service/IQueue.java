package com.fenrito.platform.common.queue.service;

import com.fenrito.platform.common.queue.vo.QueueDataVO;

/**
 * 平台队列接口声明<br/>
 * 一个队列必须实现这个接口
 */
public interface IQueue<T> {
	/**
	 * 取出队列中值的方法
	 * @return 队列数据
	 */
	QueueDataVO<T> take();
	
	/**
	 * 向队列中添加值的方法
	 * @param type
	 */
	void put(QueueDataVO<T> type);
}
