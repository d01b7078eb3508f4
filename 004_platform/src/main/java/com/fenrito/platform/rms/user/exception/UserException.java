package com.fenrito.platform.rms.user.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>用户自定义异常类<p>
 * 
 */
public class UserException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 */
	public UserException (String msg) {
		super(msg);
	}
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public UserException (String msg,Throwable ex ) {
		super(msg,ex);
	}
}
