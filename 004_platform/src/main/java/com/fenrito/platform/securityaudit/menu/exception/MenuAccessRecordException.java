/*
 * Exception for the menu-access query path; each constructor only forwards its message, cause and
 * code arguments to BaseException, and MenuAccessRecordServiceImpl uses the message-and-cause form
 * to wrap any exception raised in queryRecords.
 */
package com.fenrito.platform.securityaudit.menu.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 菜单访问日志异常类
 */
public class MenuAccessRecordException extends BaseException {

    public MenuAccessRecordException() {
        super();
    }

    public MenuAccessRecordException(String message) {
        super(message);
    }

    public MenuAccessRecordException(Throwable cause) {
        super(cause);
    }

    public MenuAccessRecordException(String message, String code) {
        super(message, code);
    }

    public MenuAccessRecordException(String message, Throwable cause) {
        super(message, cause);
    }

    public MenuAccessRecordException(String message, Throwable cause, String code) {
        super(message, cause, code);
    }

    private static final long serialVersionUID = 1L;
}
