/*
 * Exception type declared by the IFileInfoService and IFileService methods. Each of its five
 * constructors passes its arguments unchanged to the BaseException constructor of the same shape.
 * Handling of the message, code and cause is therefore left to BaseException.
 */
package com.fenrito.platform.file.exception;

import com.fenrito.platform.common.base.BaseException;

public class FileException  extends BaseException {
	
	
	 private static final long serialVersionUID = 1L;
	 

	    /**
	     * Constructor
	     */
	    public FileException() {
	        super();
	    }

	    public FileException(Exception ex) {
	        super(ex);
	    }

	    /**
	     * Constructor
	     */
	    public FileException(String message) {
	        super(message);
	    }

	    /**
	     * Constructor
	     *
	     * @param message
	     * @param code
	     */
	    public FileException(String message, String code) {
	        super(message, code);
	    }

	    /**
	     * Constructor
	     *
	     * @param message
	     * @param cause
	     */
	    public FileException(String message, Throwable cause) {
	        super(message, cause);
	    }}
