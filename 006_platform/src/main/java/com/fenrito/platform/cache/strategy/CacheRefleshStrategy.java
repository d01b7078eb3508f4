package com.fenrito.platform.cache.strategy;

/**
 * <p>
 * 类说明：缓存刷新策略，作为线程任务执行刷新
 * </p>
 */

public abstract class CacheRefleshStrategy implements Runnable {

	/**
	 * Fixed at construction and read by subclasses through getKey.
	 */
	private final String key;

	/**
	 * CacheRefleshStrategy 构造方法
	 * @param key 关键字
	 */
	public CacheRefleshStrategy(String key) {
		this.key = key;
	}

	public abstract void reflesh();

	/**
	 * run 方法
	 */
	public void run() {
		// Lets any strategy be handed to an executor as a plain Runnable.
		this.reflesh();
	}

	/**
	 * getKey 获取key值
	 * @return String 关键字
	 */
	protected String getKey() {
		return this.key;
	}

}
