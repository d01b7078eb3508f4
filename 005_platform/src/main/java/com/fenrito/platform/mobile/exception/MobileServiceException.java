/*
 * Exception type for the mobile module that adds no state or behaviour of its own: each
 * constructor hands its message, cause and code arguments unchanged to the matching BaseException
 * constructor.
 */
package com.fenrito.platform.mobile.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 移动端的异常类
 * @ClassName MobileServiceException
 */
public class MobileServiceException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * @description: 构造函数
	 */
	
	public MobileServiceException() {
		super();
	}

	public MobileServiceException(String message) {
		super(message);
	}

	public MobileServiceException(Throwable cause) {
		super(cause);
	}

	public MobileServiceException(String message,String code) {
		super(message,code);
	}

	public MobileServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public MobileServiceException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}

}
