/*
 * Exception used across the dynamic query DAO and services, extending BaseException; its five
 * constructors forward their arguments unchanged to the matching superclass constructor.
 */
package com.fenrito.platform.common.component.queryservice.design.exception;

import com.fenrito.platform.common.base.BaseException;

public class DynamicQueryException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DynamicQueryException() 
	{
		super();
	}
	
	/**
	 * Takes Exception rather than Throwable, so wrapping an Error needs the message-and-cause form
	 * below.
	 */
	public DynamicQueryException(Exception ex)  
	{
		super(ex);
	}
	
	public DynamicQueryException(String msg) 
	{
		super(msg);
	}
	
	/**
	 * Passes a general error message and a custom one to BaseException's two-string constructor.
	 */
	public DynamicQueryException(String errMsg, String customErrMsg) 
	{
		super(errMsg,customErrMsg);
	}

	public DynamicQueryException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	
}
