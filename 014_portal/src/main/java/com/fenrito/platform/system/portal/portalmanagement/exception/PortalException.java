/*
 * Wraps a portal management failure with a message and its cause; there is no constructor that
 * takes a message alone.
 */
package com.fenrito.platform.system.portal.portalmanagement.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 
 * 功能：门户管理异常类
 */
public class PortalException extends BaseException
{
    private static final long serialVersionUID = 1L;

    public PortalException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
