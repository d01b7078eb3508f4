package com.fenrito.platform.system.commoncode.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>Application name:</b> 编码异常类 <br>
 * */
public class CommonCodeException extends BaseException {

	private static final long serialVersionUID = -2379278536036463068L;

	/**
     * @param msg
     * @param ex
	 * @Description: 构造函数
	 */
	public CommonCodeException(String msg, Exception ex) {
		// Keeps the cause so the original failure stays in the stack trace.
		super(msg, ex);
	}
	
	
}
