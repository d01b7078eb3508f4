package com.fenrito.platform.common.utils;

import com.fenrito.component.log.syslog.SysLog;

/**
 * <h1>LoggerUtil</h1>
 * <p/>
 * <p>平台使用的日志工具.</p>
 */
public final class LoggerUtil extends SysLog {

}
