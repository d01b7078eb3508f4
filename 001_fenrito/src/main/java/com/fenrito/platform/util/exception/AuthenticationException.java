package com.fenrito.platform.util.exception;

/**
 * 认证异常
 *
 */
public class AuthenticationException extends PlatformException {

	private static final long serialVersionUID = 4288955835140189382L;

	/**
	 * 
	 * 不能通过认证
	 */
	public AuthenticationException() {
		super("\u4e0d\u80fd\u901a\u8fc7\u8ba4\u8bc1");
		this.initCause(this);
	}

	/**
	 * 不能通过认证
	 * 
	 * @param message
	 *            错误描述
	 */
	public AuthenticationException(String message) {
		super(message);
		this.initCause(this);
	}

	/**
	 * 不能通过认证
	 * 
	 * @param cause
	 *            错误
	 */
	public AuthenticationException(Throwable cause) {
		super("\u4e0d\u80fd\u901a\u8fc7\u8ba4\u8bc1", cause);
	}

	/**
	 * 不能通过认证
	 * 
	 * @param message
	 *            错误描述
	 * @param cause
	 *            错误
	 */
	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

}
