package com.fenrito.platform.system.grid.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>列表配置自定义异常类<p>
 * 
 */
public class GridException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public GridException (String msg,Throwable ex ) {
		super(msg,ex);
	}
}
