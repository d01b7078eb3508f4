package com.fenrito.platform.maintain.demo.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>Demo模块异常类<p>
 * 
 */
public class DemoException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 */
	public DemoException (String msg) {
		super(msg);
	}
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public DemoException (String msg,Throwable ex ) {
		super(msg,ex);
	}
}
