package com.fenrito.platform.common.notice.service;

import java.util.List;

/**
 * 通知监听器接口
 */
public interface INoticeListener<E>
{

	/**
	 * 初始化方法
	 * @return true：初始化成功，false：初始化失败
	 */
	boolean init();
	
	/**
	 * 获取监听器KEY
	 * @return String
	 */
	String getKey();
	
	/**
	 * 处理
	 * @param type 类型
	 * @param message 内容
	 */
	void handle(String type, E message);
	
	/**
	 * 批量处理
	 * @param type 类型
	 * @param messageLst 内容
	 */
	void batchHandle(String type, List<E> messageLst);
}
