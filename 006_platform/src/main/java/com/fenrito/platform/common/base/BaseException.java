/*
 * Unchecked base exception for the platform that can carry an optional error code next to the
 * usual message and cause.
 */
package com.fenrito.platform.common.base;

/**
 * <p>
 * 类说明：平台异常基类（非受检异常），可携带异常编号
 * </p>
 */
public class BaseException extends RuntimeException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 异常编号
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

	/**
	 * Only this constructor and the next one set the code; every other constructor leaves it null.
	 */
	public BaseException(String message, String code) {
		super(message);
		this.code = code;
	}

	public BaseException(String message, Throwable cause, String code) {
		super(message, cause);
		this.code = code;
	}

	/**
	 * @return 异常编号，没有时为 null
	 */
	public String getCode() {
		return code;
	}
}
