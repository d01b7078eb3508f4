/*
 * Exception extending BaseException with no state of its own; its four constructors forward
 * nothing, a cause, a message with cause, or a message to the superclass.
 */
package com.fenrito.platform.common.component.queryservice.design.exception;

import com.fenrito.platform.common.base.BaseException;

public class AdhocQueryException extends BaseException {

	private static final long serialVersionUID = -5239460237937573032L;

	public AdhocQueryException() 
	{
		super();
	}
	
	public AdhocQueryException(Throwable e)  
	{
		super(e);
	}
	
	public AdhocQueryException(String msg, Throwable e) 
	{
		super(msg, e);
	}
	
	public AdhocQueryException(String msg) 
	{
		super(msg);
	}
	
}
