/*
 * Queues every record on the shared LogManager as given, without the filtering or field filling
 * that LocalLogger does.
 */
package com.fenrito.platform.v3.util.log.save;

import com.fenrito.platform.v3.util.log.bean.ILog;

/**
 * 当日志记录及查询功能安装在平台外部时，通过该类来完成日志的记录
 * 
 */
public class RemoteLogger implements ILogger {
	
	private LogManager logManager;
	
	public RemoteLogger(){
		logManager = LogManager.getInstance();
	}

	@Override
	public void log(ILog log) {
		logManager.addLog(log);
	}
}
