package com.fenrito.platform.wordreport.templete.exception;

import com.fenrito.platform.wordreport.common.exceptions.BaseException;

/**
 * 模板管理组件异常类
 */
public class ReportTempleteException extends BaseException {


	private static final long serialVersionUID = 6490426095085041855L;

	/**
	 * Each constructor hands its arguments straight to BaseException. The service throws this type
	 * without declaring it, so it must be unchecked.
	 */
	public ReportTempleteException() {
		super();
	}

	/**
	 * @param message
	 */
	public ReportTempleteException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public ReportTempleteException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ReportTempleteException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 * @param code
	 */
	public ReportTempleteException(String message, String code) {
		super(message, code);
	}

	/**
	 * @param message
	 * @param cause
	 * @param code
	 */
	public ReportTempleteException(String message, Throwable cause, String code) {
		super(message, cause, code);
	}
	

}
