/*
 * Hands each log to the shared LogManager queue; saving happens later, on LogManager's schedule.
 */
package com.fenrito.platform.util.log.save;

import com.fenrito.platform.util.log.bean.ILog;

/**
 * 
 * <code>RemoteLogger</code>
 * <p>远程日志处理类
 * 
 */
public class RemoteLogger implements ILogger{

	/**
	 * Creating the first RemoteLogger starts LogManager's schedule.
	 */
	private LogManager logManager = LogManager.getInstance();
	
	@Override
	public void log(ILog log) {
		//将日志添加到日志队列
		this.logManager.addLog(log);
		
	}
	
}
