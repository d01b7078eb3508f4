package com.fenrito.platform.v3.util.log.save;

import com.fenrito.platform.v3.util.log.bean.ILog;

/**
 * 用以对平台操作日志的记录
 * 
 */
public interface ILogger {
	
	/**
	 * 把指定的日志对象记录到日志存储介质
	 * @param log
	 */
	public void log(ILog log);

}
