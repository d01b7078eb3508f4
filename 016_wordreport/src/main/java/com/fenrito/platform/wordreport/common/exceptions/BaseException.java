/*
 * Unchecked base exception for the report classes with an optional error code; only the
 * constructors taking a code set it, so getCode otherwise returns null.
 */
package com.fenrito.platform.wordreport.common.exceptions;

/**
 * 报表组件的基础异常（非受检），可附带错误码
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 错误码，未指定时为null
	 */
	private String code;

	public BaseException() {
		super();
	}

	public BaseException(String message) {
		super(message);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(String message, String code) {
		super(message);
		this.code = code;
	}

	public BaseException(String message, Throwable cause, String code) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
