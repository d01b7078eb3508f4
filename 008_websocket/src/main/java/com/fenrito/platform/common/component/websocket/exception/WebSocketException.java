/*
 * WebSocket exception that passes its message and underlying cause on to the platform's
 * BaseException.
 */
package com.fenrito.platform.common.component.websocket.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <p>
 * 类说明：WebSocket 绑定用户、发送消息时的异常
 * </p>
 */
public class WebSocketException extends BaseException {

	private static final long serialVersionUID = 1L;

	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
