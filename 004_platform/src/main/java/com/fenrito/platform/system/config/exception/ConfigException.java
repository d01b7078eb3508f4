/*
 * Exception thrown by the config service and controller, built from a message and the wrapped
 * exception.
 */
package com.fenrito.platform.system.config.exception;

import com.fenrito.platform.common.base.BaseException;

/**
 * 配置项异常
 *
 */
public class ConfigException extends BaseException {

    private static final long serialVersionUID = -5239460237937373032L;

    public ConfigException(String msg, Exception ex) {
        super(msg, ex);
    }

}
