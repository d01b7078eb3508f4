package com.fenrito.platform.cache.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 
 * <p>
 * 类说明：cglib代理异常
 * </p>
 */

public class CGLIBPorxyExcepiton extends BaseException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of CGLIBPorxyExcepiton. 无参构造器
	 * 
	 */
	public CGLIBPorxyExcepiton() {
		super();
	}

	/**
	 * Creates a new instance of CGLIBPorxyExcepiton. 有参数构造器
	 * 
	 * @param msg
	 */
	public CGLIBPorxyExcepiton(String msg) {
		// CGLIBProxy throws this with only a message whenever a method whose name starts with
		// "set" is called on a cached proxy.
		super(msg);
	}

	/**
	 * Creates a new instance of CGLIBPorxyExcepiton. 有参数构造器
	 * 
	 * @param msg
	 * @param ex
	 */
	public CGLIBPorxyExcepiton(String msg, Exception ex) {
		super(msg, ex);
	}

}
