/*
 * The portal service wraps its failures in this exception, with constructors for no message, a
 * message, or a message plus the underlying cause.
 */
package com.fenrito.platform.system.portal.systemportal.exception;

import com.fenrito.platform.common.base.BaseException;

public class SystemPortalException extends BaseException {

	private static final long serialVersionUID = 3990556001746947301L;

	public SystemPortalException() {
		super();
	}

	public SystemPortalException(String message) {
		super(message);
	}

	public SystemPortalException(String message, Throwable cause) {
		super(message, cause);
	}
}
