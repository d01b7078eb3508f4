package com.fenrito.platform.system.job.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * Job异常类
 * 
 */
public class JobException extends BaseException {
	private static final long serialVersionUID = -7018767592030515178L;

	/**
	 * 构造函数
	 * 
	 * @param msg 异常信息
	 * @param ex 异常
	 */
	public JobException(String msg, Exception ex) {
		super(msg, ex);
	}
}
