/*
 * Exception type declared by every IPaperInfoService method for query, save and delete. Each
 * constructor only passes its arguments to the BaseException constructor of the same shape.
 */
package com.fenrito.platform.file.exception;

import com.fenrito.platform.common.base.BaseException;

public class PaperInfoException  extends BaseException {

	 private static final long serialVersionUID = 1L;
	 

	 public PaperInfoException() {
	        super();
	    }

	    public PaperInfoException(Exception ex) {
	        super(ex);
	    }

	    public PaperInfoException(String message) {
	        super(message);
	    }

	    public PaperInfoException(String message, String code) {
	        super(message, code);
	    }

	    public PaperInfoException(String message, Throwable cause) {
	        super(message, cause);
	    }
}
