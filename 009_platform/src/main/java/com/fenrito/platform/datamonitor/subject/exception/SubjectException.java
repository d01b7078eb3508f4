/*
 * Subject-management exception that passes its message and cause on to BaseException.
 */
package com.fenrito.platform.datamonitor.subject.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 主题管理异常类，保留底层异常作为原因
 */
public class SubjectException extends BaseException {

    private static final long serialVersionUID = 1L;

    public SubjectException(String message, Throwable cause) {
        super(message, cause);
    }
}
