/*
 * Runs a fixed pool of worker threads that drain the injected IQueue and hand each item to a
 * handler bean. processStart sizes the pool from configuration and submits one endless loop per
 * pool thread. Each loop takes a QueueDataVO, looks up its handleBean name as an IQueueProcess and
 * passes that bean the item's data.
 */
package com.fenrito.platform.common.queue.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.queue.service.IQueue;
import com.fenrito.platform.common.queue.service.IQueueProcess;
import com.fenrito.platform.common.queue.vo.QueueDataVO;
import com.fenrito.platform.common.utils.Toolkit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 队列处理器<br/>
 * 启动线程池从队列中取出数据，并交给对应的处理bean处理
 */
@Component
public class QueueProcessImpl<T> {
	
	/**
	 * 队列类
	 */
	@Autowired
	private IQueue<T> queue;

	/**
	 * 处理队列数据
	 */
	public void processStart() {
		
		// Defaults to 5; a non-numeric value makes parseInt throw NumberFormatException, and 0 or
		// less makes newFixedThreadPool throw IllegalArgumentException.
		int threads = Integer.parseInt(Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.queue.thread", "5"));
		
		ExecutorService executorService = Executors.newFixedThreadPool(threads);
		
		for (int i = 0; i < threads; i++) {
			executorService.execute(new ProcessThread(i));
		}
	}
	
	/**
	 * 队列处理的线程类
	 */
	private class ProcessThread extends Thread{
		int i = 0;
		
		ProcessThread(int i){
			this.i = i;
		}
		
		@Override
		public void run() {
			Thread.currentThread().setName("队列线程" + i);
			QueueDataVO<T> vo = null;
			while (true) {
				vo = queue.take();
				IQueueProcess<T> queueProcess
				= Toolkit.getBean(vo.getHandleBean(), IQueueProcess.class);
				
				// A missing handler only raises an alert and a failing one is only logged, so in
				// both cases the item is dropped and the loop moves on.
				if (null != queueProcess) {
					try {
						queueProcess.handle(vo.getData());
					} catch (Exception e) {
						SysLog.error(this.getClass(), "队列数据处理失败，beanName是：{}", vo.getHandleBean(), e);
					}
				} else {
					SysLog.alert(this.getClass(), "队列缺少数据处理器，beanName是：{}", vo.getHandleBean(), vo.getHandleBean());
				}
				
			}
		}
	}
	
}
