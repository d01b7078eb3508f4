/*
 * Freeflow-specific exception whose constructors each hand their arguments, unchanged, to the
 * matching BaseException constructor.
 */
package com.fenrito.platform.freeflow.exception;

import com.fenrito.platform.common.base.BaseException;

public class FreeflowException extends BaseException {
	private static final long serialVersionUID = 1L;
    
	public FreeflowException() {
		super();
	}

	public FreeflowException(String message) {
		super(message);
	}

	public FreeflowException(Throwable cause) {
		super(cause);
	}

	/**
	 * The second String is a code, not a cause, so a call with two strings attaches a code to the
	 * message.
	 */
	public FreeflowException(String message, String code) {
		super(message, code);
	}

	public FreeflowException(String message, Throwable cause) {
		super(message, cause);
	}

	public FreeflowException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}
}
