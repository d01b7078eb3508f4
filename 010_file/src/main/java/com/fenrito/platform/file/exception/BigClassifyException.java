/*
 * Exception type for file-category failures; BigClassifyServiceImpl wraps each error it catches in
 * it, with the input map in the message. Every constructor just passes its arguments to the
 * BaseException constructor of the same shape.
 */
package com.fenrito.platform.file.exception;

import com.fenrito.platform.common.base.BaseException;

public class BigClassifyException  extends BaseException {

	 private static final long serialVersionUID = 1L;
	 

	 public BigClassifyException() {
	        super();
	    }

	    public BigClassifyException(Exception ex) {
	        super(ex);
	    }

	    public BigClassifyException(String message) {
	        super(message);
	    }

	    public BigClassifyException(String message, String code) {
	        super(message, code);
	    }

	    public BigClassifyException(String message, Throwable cause) {
	        super(message, cause);
	    }
}
