/*
 * Starts the platform queue workers once Spring has finished refreshing a context, by calling
 * processStart on the injected queue processor only when the refreshed context is the root one.
 */
package com.fenrito.platform.common.queue;

import com.fenrito.platform.common.queue.service.impl.QueueProcessImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class QueueProcessRegister implements ApplicationListener<ContextRefreshedEvent> {

	@Autowired
	private QueueProcessImpl<?> process;
	
	/**
	 * 配置平台队列
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// 仅在根容器刷新时启动队列处理线程
        if (event.getApplicationContext().getParent() == null){
        	// Each call builds a new worker pool, so the root-only check keeps a refresh whose
        	// context has a parent from starting another set of workers.
        	process.processStart();
        }
	}

}
