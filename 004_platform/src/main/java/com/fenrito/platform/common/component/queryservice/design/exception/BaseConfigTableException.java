/*
 * Exception extending BaseException that adds no fields or behaviour; each of its four
 * constructors hands its arguments (none, cause, message with cause, message) to the superclass.
 */
package com.fenrito.platform.common.component.queryservice.design.exception;

import com.fenrito.platform.common.base.BaseException;

public class BaseConfigTableException extends BaseException {

	private static final long serialVersionUID = -5239460237937573032L;

	public BaseConfigTableException() 
	{
		super();
	}
	
	public BaseConfigTableException(Throwable e)  
	{
		super(e);
	}
	
	public BaseConfigTableException(String msg, Throwable e) 
	{
		super(msg, e);
	}
	
	public BaseConfigTableException(String msg) 
	{
		super(msg);
	}
	
}
