/*
 * Reports failures in workflow-definition operations by extending BaseException. Five constructors
 * pass a message, a cause and an optional exception code up to the parent.
 */
package com.fenrito.platform.workflow.definition.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 流程定义异常类
 */
public class DefinitionException extends BaseException {
    private static final long serialVersionUID = 1L;

    public DefinitionException(String message)
    {
        super(message);
    }

    public DefinitionException(Throwable e)
    {
        super(e);
    }

    public DefinitionException(String message, String exceptionCode)
    {
        super(message, exceptionCode);
    }

    public DefinitionException(String message, Throwable e)
    {
        super(message, e);
    }

    public DefinitionException(String message, String exceptionCode, Throwable e)
    {
        // Takes message, code, cause but passes message, cause, code to the parent, so keep that
        // mapping when editing.
        super(message, e, exceptionCode);
    }
}
