package com.fenrito.platform.common.component.excel.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>Excel导入导出自定义异常类<p>
 * 
 */
public class ExcelException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 */
	public ExcelException (String msg) {
		super(msg);
	}
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public ExcelException (String msg,Throwable ex ) {
		super(msg,ex);
	}
}
