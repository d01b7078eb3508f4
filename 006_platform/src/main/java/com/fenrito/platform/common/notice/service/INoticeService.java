package com.fenrito.platform.common.notice.service;

import java.util.List;

/**
 * 通知服务
 */
public interface INoticeService<E>
{

	/**
	 * 添加监听器
	 * @param listener E
	 */
	void addListener(INoticeListener<E> listener);
	
	/**
	 * 监听器是否存在
	 * @param listener E
	 * @return boolean
	 */
	boolean isExistsListener(INoticeListener<E> listener);
	
	/**
	 * 删除监听器
	 * @param listener E
	 */
	void delListener(INoticeListener<E> listener);
	
	/**
	 * 通知所有的监听器，具体实现由监听器处理
	 * @param type 类型
	 * @param message 内容
	 */
	void notice(String type, E message);

    /**
     * 通知所有的监听器，具体实现由监听器处理
     * @param type 类型
     * @param messageLst 内容
     */
    void batchNotice(String type, List<E> messageLst);
}
