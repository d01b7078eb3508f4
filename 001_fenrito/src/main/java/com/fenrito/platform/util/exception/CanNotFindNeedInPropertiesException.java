/*
 * Exception in the platform exception hierarchy for required configuration that cannot be found.
 * Its four constructors pass through to the parent's, and a fixed default message is used whenever
 * the caller gives none.
 */
package com.fenrito.platform.util.exception;

/**
 * 找不到指定配置信息的异常
 *
 */
public class CanNotFindNeedInPropertiesException extends PlatformException {

	private static final long serialVersionUID = 4288955835140189382L;

	/**
	 * 
	 * 找不到指定的配置信息
	 */
	public CanNotFindNeedInPropertiesException() {
		// Default message for the no-argument form; the cause-only constructor repeats the same
		// text.
		super("\u627e\u4e0d\u5230\u6307\u5b9a\u7684\u914d\u7f6e\u4fe1\u606f");
		this.initCause(this);
	}

	/**
	 * 找不到指定的配置信息
	 * 
	 * @param message
	 *            错误描述
	 */
	public CanNotFindNeedInPropertiesException(String message) {
		super(message);
		this.initCause(this);
	}

	/**
	 * 找不到指定的配置信息
	 * 
	 * @param cause
	 *            错误
	 */
	public CanNotFindNeedInPropertiesException(Throwable cause) {
		super("\u627e\u4e0d\u5230\u6307\u5b9a\u7684\u914d\u7f6e\u4fe1\u606f", cause);
	}

	/**
	 * 找不到指定的配置信息
	 * 
	 * @param message
	 *            错误描述
	 * @param cause
	 *            错误
	 */
	public CanNotFindNeedInPropertiesException(String message, Throwable cause) {
		// Both arguments go to the parent unchanged, so the caller's message replaces the default.
		super(message, cause);
	}

}
