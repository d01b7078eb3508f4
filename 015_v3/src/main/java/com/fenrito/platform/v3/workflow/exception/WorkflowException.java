/*
 * Workflow-specific exception over PlatformException, whose constructors each forward their
 * message, cause and code unchanged to the matching super constructor. WorkflowEvent throws it
 * from an override that declares no throws clause, so it is unchecked.
 */
package com.fenrito.platform.v3.workflow.exception;

import com.fenrito.platform.v3.util.exception.PlatformException;

/**
 * @description 工作流专用异常类，用来规范和描述工作流中异常情况
 */
public class WorkflowException extends PlatformException {

    private static final long serialVersionUID = 5568145534380892889L;

    public WorkflowException() {
    }

    public WorkflowException(String message) {
        super(message);
    }

    public WorkflowException(Throwable cause) {
        super(cause);
    }

    public WorkflowException(String message, String code) {
        super(message, code);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowException(String message, Throwable cause, String code) {
        super(message, cause, code);
    }

}
