package com.fenrito.platform.cache.service;

import com.fenrito.platform.cache.strategy.CacheRefleshStrategy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能: 缓存监听器服务线程
 * 
 */
public final class CacheService {

	// 缓存线程池服务单例
	private static volatile CacheService caccheService = null;

	// 创建一个按需创建线程、可重用空闲线程的线程池
	private final ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * Creates a new instance of CacheService. 用单例模式封装CacheService，让其只存在一份
	 * 
	 */
	private CacheService() {
	}

	/**
	 * 线程缓存 单例
	 * 
	 * @return 单例对象
	 */
	public static CacheService getInstance() {
		// The field is volatile so a thread that skips the lock never sees a half-built instance.
		if (null == caccheService) { // 第一重判断
			synchronized (CacheService.class) { // 锁定代码块
				if (null == caccheService) { // 第二重判断
					caccheService = new CacheService();
				}
			}
		}
		return caccheService;
	}

	/**
	 * 线程执行
	 * @param cacheRefleshStrategy void
	 */
	public void executor(CacheRefleshStrategy cacheRefleshStrategy) {
		// Returns at once. The cached pool starts a new thread whenever none is idle, so each
		// sleeping timeout task holds a thread.
		executorService.execute(cacheRefleshStrategy);
	}
}
