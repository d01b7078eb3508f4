/*
 * Loads one batch of a user's logs of one type from the database handler, starting at a given time
 * and after the last log ID already seen. When the batch is not empty, the task stores the ID of
 * its final entry, so calling it again continues after that entry.
 */
package com.fenrito.platform.util.log.load;

import com.fenrito.platform.util.log.LogType;
import com.fenrito.platform.util.log.bean.ILog;
import com.fenrito.platform.util.log.db.ILogDBHandler;
import com.fenrito.platform.util.log.db.LogDBLoader;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/****************************************************************************************************************
 * 日志加载任务
 */
public class LogLoadTask implements Callable<List<ILog>> {
	
	
	private ILogDBHandler logDBHandler = null;
	private String userId;// 加载的用户
	private Date startTime;// 开始查询时间

	/**
	 * Being volatile, the cursor written by one call is visible to a later call running on another
	 * thread.
	 */
	private volatile String lastQueryId;// 最后查询的日志ID
	private LogType logType;// 日志类型

	/********************************************************************************************
	 * @描述 
	 * 构造函数
	 * @参数 userId
	 * @参数 startTime
	 * @参数 logType
	 * @参数 lastQueryId
	 */
	public LogLoadTask(String userId, Date startTime, LogType logType, String lastQueryId) {
		this.userId = userId;
		this.startTime = startTime;
		this.logType = logType;
		this.lastQueryId = lastQueryId;
	}

	@Override
	public List<ILog> call() throws Exception {
		// 初始化日志处理器
		logDBHandler = LogDBLoader.getLogDBHander();
		// 查询日志信息
		List<ILog> list = logDBHandler.getLog(userId, startTime, lastQueryId, logType);
		
		// 如果包含有日志信息
		if(list != null && list.size() > 0) {
			// For example, if a batch holds entries a, b and c, the cursor becomes c; a null or
			// empty batch leaves the cursor unchanged and is returned as is.
			lastQueryId = list.get(list.size()-1).getId();// 最后一条数据
		}
		
		return list;
	}

}
