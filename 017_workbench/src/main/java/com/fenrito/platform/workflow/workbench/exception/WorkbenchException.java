/*
 * Exception type that the workbench DAO and service methods declare; every constructor only
 * forwards its arguments to the matching BaseException constructor.
 */
package com.fenrito.platform.workflow.workbench.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 工作台模块异常类
 */
public class WorkbenchException extends BaseException {

    private static final long serialVersionUID = 1L;

    public WorkbenchException() {
        super();
    }

    public WorkbenchException(String message) {
        super(message);
    }

    public WorkbenchException(Throwable cause) {
        super(cause);
    }

    /**
     * Takes a message code alongside the text but no cause, and passes both to BaseException
     * unchanged.
     */
    public WorkbenchException(String message, String msgCode) {
        super(message, msgCode);
    }

    public WorkbenchException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkbenchException(String message, Throwable cause, String msgCode) {
        super(message, cause, msgCode);
    }

}
