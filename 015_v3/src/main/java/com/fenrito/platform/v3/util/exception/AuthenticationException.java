/*
 * Platform exception for failed authentication; the no-argument and cause-only constructors use a
 * fixed default message, while the others take the caller's message.
 */
package com.fenrito.platform.v3.util.exception;

/**
 * 认证错误的操作
 */
public class AuthenticationException extends PlatformException {
	private static final long serialVersionUID = 4288955835140189382L;

	public AuthenticationException() {
		super("不能通过认证");
	}

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(Throwable cause) {
		super("不能通过认证", cause);
	}

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
