/*
 * Exception type for the query-analysis component. Each constructor passes its arguments unchanged
 * to the matching BaseException constructor, including one that takes a message and a code.
 */
package com.fenrito.platform.common.component.queryservice.analysis.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * Description：自定义异常
 */
public class AnalysisException extends BaseException{
	private static final long serialVersionUID = 1L;

	public AnalysisException() {
		super();
	}

	public AnalysisException(Exception ex) {
		super(ex);
	}

	public AnalysisException(String message) {
		super(message);
	}

	public AnalysisException(String message, String code) {
		super(message, code);
	}

	public AnalysisException(String message, Throwable cause) {
		super(message, cause);
	}
}
