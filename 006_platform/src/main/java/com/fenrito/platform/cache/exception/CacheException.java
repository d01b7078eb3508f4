package com.fenrito.platform.cache.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <p>
 * 类说明：缓存异常信息
 * </p>
 */
public class CacheException extends BaseException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * CacheException 1
	 */
	public CacheException() {
		super();
	}

	/**
	 * CacheException 2
	 * 
	 * @param message
	 *            异常信息
	 * @param cause
	 *            异常
	 */
	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * CacheException 3
	 * 
	 * @param ex
	 *            异常信息
	 */
	public CacheException(Exception ex) {
		// Wraps the exception without adding a message of its own.
		super(ex);
	}

	/**
	 * CacheException 4
	 * 
	 * @param message
	 *            异常信息
	 */
	public CacheException(String message) {
		super(message);
	}

	/**
	 * CacheException 5
	 * 
	 * @param message
	 *            异常信息
	 * @param code
	 *            异常编号
	 */
	public CacheException(String message, String code) {
		// Unlike the (message, cause) overload, the second String here is an error code.
		super(message, code);
	}
}
