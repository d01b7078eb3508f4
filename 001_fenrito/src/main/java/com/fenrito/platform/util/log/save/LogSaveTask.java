/*
 * Saves one batch of logs through the handler returned by LogDBLoader. The handler is looked up
 * when the task runs, not when it is built.
 */
package com.fenrito.platform.util.log.save;

import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.log.db.ILogDBHandler;
import com.fenrito.platform.util.log.db.LogDBLoader;

import java.util.List;

/**
 * 
 * <code>LogSaveTask</code>
 * <p>日志保存工作线程类，根据配置的日志持久化处理类，将日志信息按照不同实现机制来处理，并提交到库中或文件等存储结构中。
 * 
 */
public class LogSaveTask implements Runnable {
	
	/**
	 * 日志具体处理类
	 */
	private ILogDBHandler logDBHandler = null;
	/**
	 * 待处理的日志信息列表
	 */
	private List<ILog> list;

	
	public LogSaveTask(List<ILog> list) {
		this.list = list;
	}

	@Override
	public void run() {
		logDBHandler = LogDBLoader.getLogDBHander();
		// A null or empty batch never reaches the handler.
		if(list!=null && list.size()>0){
			logDBHandler.save(list);
		}
	}

}
