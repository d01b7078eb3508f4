/*
 * Exception for failures in template-to-dataset mappings; its single constructor always passes
 * both a message and a cause to BaseException.
 */
package com.fenrito.platform.wordreport.mapping.exception;

import com.fenrito.platform.wordreport.common.exceptions.BaseException;

/**
 * 模板与数据集映射关系异常
 */
public class MappingException extends BaseException {

	private static final long serialVersionUID = 1L;

	public MappingException(String message, Throwable cause) {
		super(message, cause);
	}
}
