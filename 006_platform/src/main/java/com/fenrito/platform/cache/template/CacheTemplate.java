package com.fenrito.platform.cache.template;

import com.fenrito.platform.common.notice.service.impl.AbstractNoticeListener;

import java.util.List;

/**
 * <p>
 * 类说明：缓存加载接口 缓存加载接口
 * </p>
 */

public abstract class CacheTemplate<E> extends AbstractNoticeListener<E> {

	/**
	 * init 初始化
	 * @return 判断是否成功
	 */
	public abstract boolean init();

	/**
	 * reload 重新加载
	 * @return true加载完成 false中断加载
	 */
	public abstract boolean reload();

	/**
	 * saveCache 用来存储缓存
	 * @param key 关键字 void
	 */
	public abstract void saveCache(E key);

	/**
	 * deleteCache 删除缓存
	 * @param key 关键字 void
	 */
	public abstract void deleteCache(E key);

	/**
	 * getCache 获取缓存
	 * @param key 关键字
	 * @return 缓存对象
	 */
	public abstract E getCache(String key);

	/**
	 * getAll 获取所有
	 * @return List
	 */
	public abstract List<E> getAll();

	/**
	 * 缓存重载
	 * @param type 类型
	 * @param PubSubMessage 消息实体
	 */
	public void handle(String type, E PubSubMessage) {
		//注册缓存服务
		if ("NOTICE_ADD".equals(type) || "NOTICE_UPDATE".equals(type)) {
			// Add and update both call saveCache, so saveCache must overwrite an existing entry.
			this.saveCache(PubSubMessage);
			//删除缓存服务
		} else if ("NOTICE_DELETE".equals(type)) {
			// Any other type, including null, is ignored.
			this.deleteCache(PubSubMessage);
		}
	}

}
