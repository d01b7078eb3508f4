/*
 * Platform exception for a required entry missing from the project's properties; constructors
 * without a message argument use a fixed default text, and the others pass the caller's message
 * on.
 */
package com.fenrito.platform.v3.util.exception;

/**
 * 在项目的properties中，找不到需要的配置信息
 */
public class CanNotFindNeedInPropertiesException extends PlatformException {
	private static final long serialVersionUID = 4288955835140189382L;

	public CanNotFindNeedInPropertiesException() {
		super("找不到指定的配置信息");
	}

	public CanNotFindNeedInPropertiesException(String message) {
		super(message);
	}

	public CanNotFindNeedInPropertiesException(Throwable cause) {
		super("找不到指定的配置信息", cause);
	}

	public CanNotFindNeedInPropertiesException(String message, Throwable cause) {
		super(message, cause);
	}
}
