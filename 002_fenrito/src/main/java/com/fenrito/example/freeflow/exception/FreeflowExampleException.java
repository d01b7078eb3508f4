/*
 * Exception type for the freeflow example's DAO and service methods. Each constructor forwards its
 * message, cause and optional code unchanged to BaseException.
 */
package com.fenrito.example.freeflow.exception;

import com.fenrito.platform.common.base.BaseException;

public class FreeflowExampleException extends BaseException {

	private static final long serialVersionUID = 1L;

	public FreeflowExampleException() {
		super();
	}

	public FreeflowExampleException(String message) {
		super(message);
	}

	public FreeflowExampleException(Throwable cause) {
		super(cause);
	}

	public FreeflowExampleException(String message, String code) {
		super(message, code);
	}

	public FreeflowExampleException(String message, Throwable cause) {
		super(message, cause);
	}

	public FreeflowExampleException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}

}
