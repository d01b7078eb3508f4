/*
 * Holds queued items in memory in a LinkedBlockingQueue created with no capacity argument. put
 * appends without waiting, and take blocks the calling thread until an item is available, handing
 * items out in first-in, first-out order.
 */
package com.fenrito.platform.common.queue.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.queue.service.IQueue;
import com.fenrito.platform.common.queue.vo.QueueDataVO;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.stereotype.Service;

/**
 * 平台队列实现本地队列实现队列接口
 */
@Service
public class PlatFormQueue4Local<T> implements IQueue<T> {

	private BlockingQueue<QueueDataVO<T>> queue = new LinkedBlockingQueue<QueueDataVO<T>>();
	
	@Override
	public QueueDataVO<T> take() {
		try {
			return queue.take();
		} catch (InterruptedException e) {
			SysLog.error(this.getClass(), "获取队列数据失败", e);
			// Restores the interrupt flag that the exception cleared, then returns null in place
			// of an item.
			Thread.currentThread().interrupt();
			
			return null;
		}
	}

	@Override
	public void put(QueueDataVO<T> type) {
		// The capacity is Integer.MAX_VALUE, so add throws IllegalStateException only past that
		// many items, and NullPointerException for a null item.
		queue.add(type);
	}

}
