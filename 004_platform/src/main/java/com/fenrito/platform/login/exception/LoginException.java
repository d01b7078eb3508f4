package com.fenrito.platform.login.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>登录自定义异常类<p>
 * 
 */
public class LoginException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 */
	public LoginException (String msg) {
		super(msg);
	}
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public LoginException (String msg,Throwable ex ) {
		super(msg,ex);
	}
}
