/*
 * Exception for single sign-on account lookups. Its three constructors pass straight to
 * BaseException, and the two-argument one keeps the cause.
 */
package com.fenrito.platform.cassso.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 单点登录自定义异常
 *
 */
public class CasSsoException extends BaseException {

	/** serialVersionUID **/
	private static final long serialVersionUID = -5114841700625865583L;

	/** 无参构造 **/
	public CasSsoException() {
		super();
	}

	/** 自定义消息构造 **/
	public CasSsoException(String message) {
		super(message);
	}

	/** 自定义消息栈信息构造 **/
	public CasSsoException(String message, Throwable cause) {
		super(message, cause);
	}
}
