/*
 * Workflow-specific subtype of PlatformException whose three constructors pass a message, a cause,
 * or both straight to the parent, so callers can catch workflow failures separately.
 */
package com.fenrito.platform.workflow.exception;

import com.fenrito.platform.util.exception.PlatformException;

/**
 * 工作流专用异常类，用来规范和描述工作流中异常情况
 */
public class WorkflowException extends PlatformException {

	private static final long serialVersionUID = 5568145534380892889L;

	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(Throwable cause) {
		super(cause);
	}

	public WorkflowException(String message, Throwable cause) {
		super(message, cause);
	}

}
