/*
 * Error type for administrative-region operations; it carries a message and the exception that
 * caused it, both passed to BaseException.
 */
package com.fenrito.platform.system.administrativeregion.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 
 * <b>AdministrativeRegionException</b>行政区域异常类
 */
 

public class AdministrativeRegionException extends BaseException {
	
	private static final long serialVersionUID = -2379278536036463068L;

	public AdministrativeRegionException(String msg, Exception ex) {
		super(msg, ex);
	}
}
