/*
 * Exception type of the file-number module: the service implementation wraps DAO failures in it
 * with the failing map in the message and the cause attached, and each constructor passes straight
 * to BaseException.
 */
package com.fenrito.platform.system.filenumber.exception;

import com.fenrito.platform.common.base.BaseException;

public class FileNumberException extends BaseException {
    private static final long serialVersionUID = 4277524987575388037L;

    /**
     * 空参的构造函数
     */
    public FileNumberException() {
        super();
    }

    /**
     * 带参数的构造函数 异常信息
     *
     * @param message
     */
    public FileNumberException(String message) {
        super(message);
    }

    /**
     * 带参数的构造函数 异常信息，异常对象
     *
     * @param message
     * @param cause
     */
    public FileNumberException(String message, Throwable cause) {
        super(message, cause);
    }
}
