package com.fenrito.platform.system.permission.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>描述:</b>
 * <p>数据权限自定义异常类<p>
 * 
 */
public class DataPermissionException extends BaseException {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Exception构造函数
	 * @param msg 消息
	 * @param ex 异常
	 */
	public DataPermissionException (String msg,Throwable ex ) {
		super(msg,ex);
	}
}
