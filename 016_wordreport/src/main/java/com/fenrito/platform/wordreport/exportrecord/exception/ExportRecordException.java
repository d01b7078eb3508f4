/*
 * Exception for export record failures, thrown by the DAO when a record lacks its template or
 * version ID. It must be unchecked, since that DAO method throws it without declaring it. Each
 * constructor passes its message, cause and code straight to BaseException.
 */
package com.fenrito.platform.wordreport.exportrecord.exception;

import com.fenrito.dynamicservice.exceptions.BaseException;

/**
 * 导出记录相关异常
 */
public class ExportRecordException extends BaseException
{

    private static final long serialVersionUID = 1L;

    public ExportRecordException()
    {
        super();
    }

    public ExportRecordException(String message)
    {
        super(message);
    }

    public ExportRecordException(Throwable cause)
    {
        super(cause);
    }

    public ExportRecordException(String message, String code)
    {
        super(message, code);
    }

    public ExportRecordException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ExportRecordException(String message, Throwable cause, String code)
    {
        super(message, cause, code);
    }

}
