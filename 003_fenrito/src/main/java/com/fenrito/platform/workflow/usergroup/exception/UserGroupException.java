package com.fenrito.platform.workflow.usergroup.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 组定义异常
 */
public class UserGroupException extends BaseException {
	private static final long	serialVersionUID	= 1L;

	public UserGroupException() {

	}

	/**
	 * @param cause
	 */
	public UserGroupException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 */
	public UserGroupException(String message) {
		super(message);
	}

	/**
	 * @param message
	 * @param code
	 */
	public UserGroupException(String message, String code) {
		super(message, code);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public UserGroupException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 * @param code
	 * @param cause
	 */
	public UserGroupException(String message, String code, Throwable cause) {
		// The parent constructor takes the cause before the code, so the arguments are reordered
		// here.
		super(message, cause, code);
	}
}
