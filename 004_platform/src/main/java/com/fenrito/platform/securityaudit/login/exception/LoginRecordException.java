/*
 * Exception for the login-record query path; each constructor only forwards its message, cause and
 * code arguments to BaseException, and LoginRecordServiceImpl uses the message-and-cause form to
 * wrap any exception raised in queryRecords.
 */
package com.fenrito.platform.securityaudit.login.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 登录日志异常类
 */
public class LoginRecordException extends BaseException {

    public LoginRecordException() {
        super();
    }

    public LoginRecordException(String message) {
        super(message);
    }

    public LoginRecordException(Throwable cause) {
        super(cause);
    }

    public LoginRecordException(String message, String code) {
        super(message, code);
    }

    public LoginRecordException(String message, Throwable cause) {
        super(message, cause);
    }

    public LoginRecordException(String message, Throwable cause, String code) {
        super(message, cause, code);
    }

    private static final long serialVersionUID = 1L;
}
