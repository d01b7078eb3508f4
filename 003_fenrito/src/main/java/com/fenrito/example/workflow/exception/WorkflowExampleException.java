/*
 * Defines the example's business exception as a thin subclass of BaseException. Each of its six
 * constructors hands its message, cause and optional code to the matching superclass constructor
 * and adds no state.
 */
package com.fenrito.example.workflow.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * DESCRIPTION: 业务异常
 *
 */

public class WorkflowExampleException extends BaseException {

	private static final long serialVersionUID = 1L;

	public WorkflowExampleException() {
		super();
	}

	public WorkflowExampleException(String message) {
		super(message);
	}

	public WorkflowExampleException(Throwable cause) {
		super(cause);
	}

	public WorkflowExampleException(String message, String code) {
		super(message, code);
	}

	public WorkflowExampleException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowExampleException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}
}
