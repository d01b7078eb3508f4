package com.fenrito.platform.rms.menu.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>菜单自定义异常类<p>
 * 
 */
public class MenuException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public MenuException (String msg,Throwable ex ) {
		super(msg,ex);
	}
}
