/*
 * Exception type declared by every ISmallClassifyService method. Its constructors pass a message,
 * code, cause or wrapped exception to BaseException unchanged, so the superclass handles all of
 * those values.
 */
package com.fenrito.platform.file.exception;

import com.fenrito.platform.common.base.BaseException;

public class SmallClassifyException extends BaseException {

	
	 private static final long serialVersionUID = 1L;
	 
	 

		 public SmallClassifyException() {
		        super();
		    }

		    public SmallClassifyException(Exception ex) {
		        super(ex);
		    }

		    public SmallClassifyException(String message) {
		        super(message);
		    }

		    public SmallClassifyException(String message, String code) {
		        super(message, code);
		    }

		    public SmallClassifyException(String message, Throwable cause) {
		        super(message, cause);
		    }
	

}
