package com.fenrito.platform.datamonitor.systemmanage.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>系统（数据源）管理自定义异常类<p>
 * 
 */
public class SystemException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 */
	public SystemException (String msg) {
		super(msg);
	}
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public SystemException (String msg,Throwable ex ) {
		super(msg,ex);
	}
	/**
	 * Exception构造函数
	 * @param ex 异常
	 */
	public SystemException (Throwable ex) {
		super(ex);
	}
}
