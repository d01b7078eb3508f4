/*
 * Exception extending BaseException with no state of its own; its four constructors forward
 * nothing, a cause, a message with cause, or a message upward.
 */
package com.fenrito.platform.common.component.queryservice.design.exception;

import com.fenrito.platform.common.base.BaseException;

public class BaseConfigException extends BaseException {

	/**
	 * Shares its serialization id with sibling exceptions, which causes no clash because each id
	 * is compared only against its own class.
	 */
	private static final long serialVersionUID = -5239460237937573032L;

	public BaseConfigException() 
	{
		super();
	}
	
	public BaseConfigException(Throwable e)  
	{
		super(e);
	}
	
	public BaseConfigException(String msg, Throwable e) 
	{
		super(msg, e);
	}
	
	public BaseConfigException(String msg) 
	{
		super(msg);
	}
	
}
