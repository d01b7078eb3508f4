/*
 * Exception thrown by the database upgrade service when connecting, reading or inserting versions
 * fails or startup is aborted, with a message and optionally a cause.
 */
package com.fenrito.platform.common.component.dbmanage.exception;

import com.fenrito.platform.common.base.BaseException;

 public class DBManageException extends BaseException {

	private static final long serialVersionUID = 1L;

	/**
	 * 根据错误消息创建异常
	 * 
	 * @param message
	 *            错误消息
	 */
	public DBManageException(String message) {
        super(message);
    }

	/**
	 * 根据异常创建异常
	 * 
	 * @param ex
	 *            异常
	 */
    public DBManageException(String message, Exception ex) {
        super(message, ex);
    }
}
