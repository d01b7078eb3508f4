/*
 * Platform exception for system security errors that can also carry a code string; every
 * constructor forwards its arguments unchanged to PlatformException, and the getCode and setCode
 * overrides only delegate to the parent, so behaviour matches PlatformException.
 */
package com.fenrito.platform.v3.util.exception;

/**
 * 系统安全方面的异常类
 */
public class SystemSecurityException extends PlatformException {

	private static final long serialVersionUID = 1686124377048585757L;

	@Override
	public String getCode() {
		return super.getCode();
	}

	@Override
	public void setCode(String code) {
		super.setCode(code);
	}

	public SystemSecurityException() {
		super();
	}

	public SystemSecurityException(String message, String code) {
		super(message, code);
	}

	public SystemSecurityException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}

	public SystemSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	public SystemSecurityException(String message) {
		super(message);
	}

	public SystemSecurityException(Throwable cause) {
		super(cause);
	}
}
