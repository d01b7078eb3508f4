/*
 * Unchecked report exception for data set management that is built only with a message and cause,
 * so its error code is always null.
 */
package com.fenrito.platform.wordreport.dataset.exception;

import com.fenrito.platform.wordreport.common.exceptions.BaseException;

/**
 * 数据集管理异常
 */
public class DataSetException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DataSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
