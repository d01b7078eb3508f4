/*
 * Carries one queue item: the name of the IQueueProcess bean that will handle it, and the payload
 * passed to that bean's handle method.
 */
package com.fenrito.platform.common.queue.vo;

/**
 * 队列数据对象
 */
public class QueueDataVO<T> {

	/**
	 * 需要服务处理的bean name
	 */
	private String handleBean;
	
	/**
	 * 队列数据
	 */
	private T data;

	public String getHandleBean() {
		return handleBean;
	}

	public void setHandleBean(String handleBean) {
		this.handleBean = handleBean;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
