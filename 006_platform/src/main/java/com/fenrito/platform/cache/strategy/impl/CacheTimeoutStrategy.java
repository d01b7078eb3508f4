package com.fenrito.platform.cache.strategy.impl;

import com.fenrito.platform.cache.strategy.CacheRefleshStrategy;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.LoggerUtil;

/**
 * 
 * <p>
 * 类说明：缓存超时刷新策略
 * </p>
 */

public class CacheTimeoutStrategy extends CacheRefleshStrategy {

	/**
	 * In seconds. The default 1800 is 30 minutes.
	 */
	private int timeout = 1800;

	/**
	 * CacheTimeoutStrategy 构造方法
	 * 
	 * @param key
	 *            关键字
	 */
	public CacheTimeoutStrategy(String key) {
		super(key);
	}

	/**
	 * CacheTimeoutStrategy 构造方法
	 * @param key 关键字
	 * @param timeout 时间间隔
	 */
	public CacheTimeoutStrategy(String key, int timeout) {
		super(key);
		this.timeout = timeout;
	}

	/**
	 * 刷新
	 */
	public void reflesh() {
		// timeout * 1000 is int arithmetic. Above 2147483 seconds it overflows, and a negative
		// result makes sleep throw IllegalArgumentException.
		try {
			//设定时间延迟 (1000=1秒)执行
			Thread.sleep(this.timeout * 1000);
			BaseToolkit.getCache().deleteCache(super.getKey());

		} catch (InterruptedException ex) { // 多线程中断catch块

			// On interrupt the entry is logged and deleted, and the interrupt flag is kept.
			LoggerUtil.error(this.getClass(), "InterruptedException", ex);
			Thread.currentThread().interrupt();
			BaseToolkit.getCache().deleteCache(super.getKey());
		}
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
