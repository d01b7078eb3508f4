/*
 * Monitoring-module exception whose constructors only forward a message, a cause, or both to
 * BaseException.
 */
package com.fenrito.platform.system.monitor.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 概要: 监控异常类<br>
 *
 */
public class MonitorException extends BaseException {

	private static final long serialVersionUID = -2134398054242078010L;

	public MonitorException(String ex) {
		super(ex);
	}

	public MonitorException(Exception ex){
		super(ex);
	}
	
	public MonitorException(String  msg, Exception ex){
		super(msg,ex);
	}
}
