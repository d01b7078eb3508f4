/*
 * Quartz job that, each time its trigger fires, logs a notice and writes out all buffered client
 * request records through forceSaveLog on the logger singleton.
 */
package com.fenrito.platform.mobile.server.http;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.mobile.server.http.HttpClientRequestLogger;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class RequestLoggerJob implements Job {

	/*
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		SysLog.info(getClass(), "调用任务进行日志持久化...");
		HttpClientRequestLogger.getIntance().forceSaveLog();
	}

}
