/*
 * Exception thrown by the IHylxService methods in HylxServiceImpl; each constructor passes its
 * message, cause and optional string code straight to BaseException.
 */
package com.fenrito.platform.common.component.industrytype.exception;

import com.fenrito.platform.common.base.BaseException;

public class HylxException extends BaseException {
	private static final long serialVersionUID = 1L;
	public HylxException() {
		super();
	}

	public HylxException(String message) {
		super(message);
	}

	public HylxException(Throwable cause) {
		super(cause);
	}

	public HylxException(String message, String code) {
		super(message, code);
	}

	public HylxException(String message, Throwable cause) {
		super(message, cause);
	}

	public HylxException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}
}
