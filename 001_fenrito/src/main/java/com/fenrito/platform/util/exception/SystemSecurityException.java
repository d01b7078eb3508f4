package com.fenrito.platform.util.exception;

/**
 * 系统安全异常
 *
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

	/**
	 * 
	 * 系统安全异常.
	 */
	public SystemSecurityException() {
		super();
	}

	/**
	 * 
	 * 系统安全异常.
	 * 
	 * @param message
	 * @param code
	 */
	public SystemSecurityException(String message, String code) {
		super(message, code);
	}

	/**
	 * 
	 * 系统安全异常.
	 * 
	 * @param message
	 * @param cause
	 * @param code
	 */
	public SystemSecurityException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}

	/**
	 * 
	 * 系统安全异常.
	 * 
	 * @param message
	 * @param cause
	 */
	public SystemSecurityException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * 
	 * 系统安全异常.
	 * 
	 * @param message
	 */
	public SystemSecurityException(String message) {
		super(message);
	}

	/**
	 * 
	 * 系统安全异常.
	 * 
	 * @param cause
	 */
	public SystemSecurityException(Throwable cause) {
		super(cause);
	}

}
