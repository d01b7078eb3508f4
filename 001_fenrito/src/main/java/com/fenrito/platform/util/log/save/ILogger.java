package com.fenrito.platform.util.log.save;

import com.fenrito.platform.util.log.bean.ILog;

/**
 * 
 * <code>ILogger</code>
 *
 */
public interface ILogger {
	
	/**
	 * 记录日志
	 * @param log 日志信息
	 */
	public void log(ILog log);
}
