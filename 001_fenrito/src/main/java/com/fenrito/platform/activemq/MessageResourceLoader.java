package com.fenrito.platform.activemq;

import com.fenrito.platform.activemq.interfaces.IMessageConsumer;
import com.fenrito.platform.activemq.interfaces.IMessageListener;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.listener.ISystemResourceLoader;
import com.fenrito.platform.util.resources.Configuration;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;

public class MessageResourceLoader implements ISystemResourceLoader {

	private Logger log = Logger.getLogger(this.getClass());
		
	// 用于管理AciveMQ服务的生命周期的成员变量
	private MessageBrokerService service;	
	

	private ActiveMQMessageFactory f = new ActiveMQMessageFactory();
	
	public static boolean isRefreshing = false;
	
	private static volatile Thread watchdog;
	
	@Override
	public void onSystemStart(ServletContextEvent event) {
		log.info("LOADING ACTIVEMQ RESOURCES...");		
		//获取服务
		service = new MessageBrokerService(Configuration.getProperty("platform.activemq.url", ""));		
		// The broker is started before any listener or consumer connects.
		service.start();
		// Extra configs are a comma-separated list. Blank entries are skipped in the loops below,
		// and the others are trimmed.
		String[] configs = Configuration.getProperty("platform.activemq.otherConfigs","").split(",");//获取非默认配置
		log.info(String.format("AcitveMQ其它配置%1$s",Arrays.toString(configs)));
		//获取缓存
		DescriptionInfoCache cache = DescriptionInfoCache.getInstance();
		//加载所有主题发布队列
		Map<String, TopicDescription> topicMap = cache.getTopicMap(true);
		// Passing true reloads both maps from the tables rather than using whatever is cached.
		Map<String, QueueDescription> queueMap = cache.getQueueMap(true);
		//加载所有的监听实例
		this.loadListeners(topicMap, configs);
		//加载所有的消费实例
		this.loadConsumers(queueMap, configs);
		gc();
		check(service);
	}
	
	private void loadListeners(Map<String, TopicDescription> topicMap, String[] configs){
		log.info("加载监听实例...");
		Iterator<String> it = topicMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			// Each topic gets one listener on the default config plus one for every non-blank
			// extra config. With 2 extra configs that makes 3 listeners per topic.
			IMessageListener l = f.getListener(key);
			l.connect();
			for(String config : configs){
				if(!StringUtils.isEmpty(config)){
					IMessageListener l2 = f.getListener(key, config.trim());
					l2.connect();
				}
			}
		}
	}
	
	private void loadConsumers(Map<String, QueueDescription> queueMap, String[] configs){
		log.info("加载消费实例...");
		Iterator<String> it = queueMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			IMessageConsumer c = f.getConsumer(key);
			c.connect();
			// Consumers start consuming as soon as they connect, and the same applies to each
			// extra-config consumer.
			c.consume();
			for(String config : configs){
				if(!StringUtils.isEmpty(config)){
					IMessageConsumer c2 = f.getConsumer(key,config.trim());
					c2.connect();
					c2.consume();
				}
			}
		}
	}
	
	private void gc(){
		new Thread(new Runnable() {
			public void run() {
				try {
					// System.gc is requested once, 5000 ms after startup, on its own thread so
					// startup does not wait.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.gc();
			}
		}).start();
	}
	@Override
	public void onSystemStop(ServletContextEvent event) {
		Thread t = watchdog;
		if (t != null) {
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			watchdog = null;
		}
		service.stop();
	}

	@Override
	public boolean throwException() {
		return false;
	}
	
	
	//每隔2秒检查一次服务，已停止则重新启动
	public static void check(final MessageBrokerService service){
		System.out.println(" ActionMQ Service RUN CheckMethod !"); 
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop runs until this thread is interrupted. Every 2000 ms it starts the
				// service again if it is not started.
				while(!Thread.currentThread().isInterrupted()){
					if(null != service ){
						if(!service.getService().isStarted()){
							try {
								service.start();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}else{
						System.out.println("ActiveMQ Service is null!");
					}
                    try {
						Thread.sleep(2000l);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		watchdog = t;
		t.start();
	}
}
