/*
 * Exception thrown by the index configuration DAO and service methods; every constructor hands its
 * arguments unchanged to the BaseException constructor of the same shape.
 */
package com.fenrito.platform.search.tpowersearcherconfig.exception;

import com.fenrito.platform.common.base.BaseException;

public class TPowerSearcherConfigException extends BaseException {

    private static final long serialVersionUID = 1L;

    public TPowerSearcherConfigException() {
        super();
    }

    public TPowerSearcherConfigException(String message) {
        super(message);
    }

    public TPowerSearcherConfigException(Throwable cause) {
        super(cause);
    }

    /**
     * The code travels with the message to BaseException; no cause is recorded on this path.
     */
    public TPowerSearcherConfigException(String message, String code) {
        super(message, code);
    }

    public TPowerSearcherConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public TPowerSearcherConfigException(String message, Throwable cause, String code) {
        super(message, cause, code);
    }
    
}
