/*
 * Exception for the data helper, built from a message or wrapping another exception; both are
 * passed straight to BaseException.
 */
package com.fenrito.platform.common.component.datahelper.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * <b>功能描述：</b> 数据库工具的异常<br>
 * 
 */
public class DataHelperException extends BaseException {

    private static final long serialVersionUID = 1L;

    /**
     * @description 构造方法
     * @param msg
     *            异常信息
     */
    public DataHelperException(String msg) {
        super(msg);
    }

    public DataHelperException(Exception ex) {
        super(ex);
    }
}
