package com.fenrito.platform.rms.dept.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>部门自定义异常类<p>
 * 
 */
public class DeptException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public DeptException (String msg,Exception ex ) {
		// The original exception is kept as the cause, so its stack trace is not lost.
		super(msg,ex);
	}
}
