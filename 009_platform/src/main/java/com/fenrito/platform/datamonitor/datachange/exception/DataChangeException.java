/*
 * Carries failures from data-change monitoring; each constructor passes its message, cause and
 * code arguments straight to BaseException, and the no-argument one passes nothing.
 */
package com.fenrito.platform.datamonitor.datachange.exception;

import com.fenrito.platform.common.base.BaseException;

public class DataChangeException extends BaseException {


	private static final long serialVersionUID = 1L;
	
	public DataChangeException(){
		
	}
	
	public DataChangeException(String message){
		super(message);
	}
	
	public DataChangeException(Throwable cause){
		super(cause);
	}
	
	public DataChangeException(String message,String code){
		super(message, code);
	}
	
	public DataChangeException(String message,Throwable cause){
		super(message, cause);
	}
	
	public DataChangeException(String message,Throwable cause,String code){
		super(message, cause, code);
	}


}
