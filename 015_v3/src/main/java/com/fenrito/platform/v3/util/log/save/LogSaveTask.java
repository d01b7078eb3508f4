/*
 * Writes one batch of log records through the database handler that LogDBLoader supplies. The
 * handler is looked up when the task runs rather than when it is built, and a null or empty batch
 * is skipped.
 */
package com.fenrito.platform.v3.util.log.save;

import com.fenrito.platform.v3.util.log.bean.ILog;
import com.fenrito.platform.v3.util.log.db.ILogDBHandler;
import com.fenrito.platform.v3.util.log.db.LogDBLoader;

import java.util.List;

/**
 * 日志保存任务
 */
public class LogSaveTask implements Runnable {

	private List<ILog> list;
	
	private ILogDBHandler logDBHandler;
	
	public LogSaveTask(List<ILog> list){
		this.logDBHandler = null;
		this.list = list;
	}
	
	@Override
	public void run() {
		this.logDBHandler = LogDBLoader.getLogDBHander();
		if(list != null && list.size() > 0){
			this.logDBHandler.save(list);
		}
	}

}
