/*
 * Signals failures of the dynamic form service, carrying only a message that is passed on to
 * BaseException.
 */
package com.fenrito.platform.common.component.dynaform.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 动态表单服务层异常
 * 
 */
public class DynamicFormException extends BaseException {

	private static final long serialVersionUID = 6559566151209919182L;

	public DynamicFormException(String message) {
		super(message);
	}
}
