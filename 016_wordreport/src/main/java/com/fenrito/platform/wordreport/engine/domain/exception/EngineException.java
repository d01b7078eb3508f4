/*
 * Unchecked report engine exception offering message, cause and combined constructors; none of
 * them sets an error code, so getCode stays null.
 */
package com.fenrito.platform.wordreport.engine.domain.exception;

import com.fenrito.platform.wordreport.common.exceptions.BaseException;

/**
 * 报表引擎异常：模板解析、取数、填充或导出出错时抛出
 */
public class EngineException extends BaseException {

	private static final long serialVersionUID = 1L;

	public EngineException(String message) {
		super(message);
	}

	public EngineException(Throwable cause) {
		super(cause);
	}

	public EngineException(String message, Throwable cause) {
		super(message, cause);
	}
}
