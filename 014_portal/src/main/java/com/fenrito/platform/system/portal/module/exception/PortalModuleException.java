/*
 * Raised by the portal module service, which wraps each caught failure with the message-and-cause
 * constructor. All three constructors pass their arguments straight to the base exception.
 */
package com.fenrito.platform.system.portal.module.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 
 * 功能：门户模块异常类
 */
public class PortalModuleException extends BaseException
{
    private static final long serialVersionUID = 5961974351457996142L;

    public PortalModuleException()
    {
        super();
    }

    public PortalModuleException(String message)
    {
        super(message);
    }

    public PortalModuleException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
